/*
 * Shows the stored manga list from MangaLocalList as a read-only list, on top of
 * ActivityMangasEditor. Each onResume starts LoadFavoritesTask, which opens the list and reads
 * every record off the main thread. Its onPostExecute turns each record into an EditItem and
 * passes the whole list to setItems. Tapping an item opens that manga's detail.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;

import java.util.ArrayList;
import java.util.List;

public class ActivityNewFavorites extends ActivityMangasEditor {
	public static final int DEFAULT_VALUE = 0;
	@Override
	protected void onItemLongClick(int position, EditItem item) {
	}

	@Override
	protected void openItem(int position, EditItem item) {
		BukaUtils.openMangaDetailByType(this, item.position, item.mangaId, 61, "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 关闭编辑
		setEditEntryVisible(false);
		// 设置空记录提示
		showEmptyText(2131690493);
		setTitleText(2131690494);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate rebuilds the list each time the screen returns to
		// the front, so changes made elsewhere show up.
		new LoadFavoritesTask().executeOnThreadPool();
	}

	private class LoadFavoritesTask extends ThreadPoolTask<Void, Void, MangaHistoryDao.HistoryRecord[]> {
		@Override
		protected MangaHistoryDao.HistoryRecord[] doInBackground(Void... params) {
			MangaLocalList list = new MangaLocalList();
			if (list.open(ActivityNewFavorites.this)) {
				return list.getAll();
			}
			// When the list cannot be opened the task returns null, and onPostExecute treats that
			// the same as an empty list.
			return null;
		}

		@Override
		protected void onPostExecute(MangaHistoryDao.HistoryRecord[] result) {
			super.onPostExecute(result);
			
			ArrayList<EditItem> menus = new ArrayList<EditItem>();
			
			if(result != null && result.length > 0) {
				EditItem menuItem = null;
				for(MangaHistoryDao.HistoryRecord record : result) {
					menuItem = new EditItem();
					menuItem.mangaId = record.mangaId;
					menuItem.title = record.mangaName;
					menuItem.imageKey = record.logoUrl;
					menuItem.subtitle = record.lastUpdateTime;
					menuItem.selected = false;
					// A record whose chapterId is DEFAULT_VALUE gets a fixed string; any other
					// id is turned into text from chapterName.
					menuItem.coverUrl = (record.chapterId == DEFAULT_VALUE) ? getString(2131690265) : BukaUtils.resolveText(ActivityNewFavorites.this, record.chapterName, record.chapterId);
					menuItem.enabled = true;
					menuItem.showBadge = true;
					menus.add(menuItem);
				}
			}
			// setItems runs even for a null or empty result, so an earlier list is replaced by an
			// empty one rather than left on screen.
			setItems(menus);
		}
	}

	@Override
	protected void onDeleteIds(List<Integer> mangaIds) {
	}
}
