/*
 * Shows the user's favorite or history manga in a grid filled from a local list, and loads cover
 * bitmaps on demand. loadData reads MangaLocalList records through the listener, which it casts to
 * HDViewUserManga.UserMangaListener; parseResult then replaces mangas and refreshes the adapter.
 * getView and onScrollIdle queue cover loads for the visible range in the order of the last scroll
 * direction, and fling or touch scrolling pauses new loads. onBitmapLoaded shows a finished cover
 * and recycles cached bitmaps outside a window around the view. start must run before data
 * arrives, because the adapter and bitmapLoader it creates are used everywhere.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaItem;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.StatusResult;

import app.util.BukaUtils;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HDViewUserMangaGrid extends HDViewAsyncBaseGrid implements PictureLoader.BitmapListener {
	// 数据列表
	private ArrayList<MangaItem> mangas = new ArrayList<MangaItem>();
	/**
	 * Maps a manga id to the name of its last updated chapter, shown on the cell's update line.
	 * The addLastUp methods add entries, and setLastUpChapterInfo replaces the whole map.
	 */
	private HashMap<Integer, String> lastUpChapterInfo = new HashMap<Integer, String>();
	private PictureLoader bitmapLoader;
	private UserMangaGridListener listener;

	/**
	 * Together with scrollDown, this infers scroll direction from how the first visible position
	 * changed between getView calls. onScrollIdle and onBitmapLoaded also read the direction.
	 */
	private int lastFirstPosition = 0;
	private boolean scrollDown = true;

	private MangaGridAdapter adapter;

	public static interface UserMangaGridListener {
	}

	/**
	 * Holds a cell's child views on the inflated view's tag, so recycled cells skip findViewById.
	 */
	class MangaItemHolder {
		ImageView cover;
		TextView nameView;
		TextView statusView;
		TextView updateView;
		TextView newBadge;
		View divider;
	}

	class MangaGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mangas == null ? 0 : mangas.size();
		}

		@Override
		public Object getItem(int position) {
			if (mangas == null || position >= mangas.size())
				return null;

			return mangas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MangaItemHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.manga_usermanga_item, null);

				holder = new MangaItemHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.image);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.statusView = (TextView) convertView.findViewById(R.id.text);
				holder.updateView = (TextView) convertView.findViewById(butterknife.R.id.text2);
				holder.newBadge = (TextView) convertView.findViewById(R.id.level_text);

				holder.divider = convertView.findViewById(R.id.divider);

				convertView.setTag(holder);
			} else {
				holder = (MangaItemHolder) convertView.getTag();
			}

			MangaItem manga = mangas.get(position);
			holder.nameView.setText(manga.name);
			String lastUpChapterName = lastUpChapterInfo.get(manga.mangaId);
			
			// An empty lastReadTitle shows the fixed unread label; otherwise the title is
			// formatted into the history status string.
			String statusText = (manga.lastReadTitle.equals("")?"未看":String.format(getContext().getString(R.string.msg_history_item_status), manga.lastReadTitle));
			holder.statusView.setText(statusText);
			// A missing or empty chapter name clears the update line, so a recycled cell does not
			// keep another manga's text.
			if (lastUpChapterName == null || lastUpChapterName.equals("")) {
				holder.updateView.setText("");
			} else {
				holder.updateView.setText(String.format(getContext().getString(R.string.failure_hint), lastUpChapterName));
			}
			holder.newBadge.setVisibility(manga.hasUpdate ? View.VISIBLE : View.GONE);

			// Integer division gives the row, and the divider is hidden on the last row. For
			// example, with 3 columns and 7 items the last row is 6/3 = 2: position 6 hides its
			// divider, while position 5 (row 1) shows one.
			boolean latest = position / getNumColumns() == (mangas.size() - 1) / getNumColumns(); // 最后一行
			holder.divider.setVisibility(latest ? View.GONE : View.VISIBLE);

			// The manga id tag lets findViewWithTag in onScrollIdle and onBitmapLoaded find this
			// cover later.
			holder.cover.setTag(manga.mangaId);

			// scroll direction from the first visible position
			int firstVisible = getFirstVisiblePosition();
			int lastVisible = getLastVisiblePosition();

			// An unchanged first position keeps the previous direction.
			if (firstVisible > lastFirstPosition) {
				scrollDown = true;
			} else if (firstVisible < lastFirstPosition) {
				scrollDown = false;
			} 
			lastFirstPosition = firstVisible;

			// start load bitmap
			Bitmap bitmap = bitmapLoader.getBitmap(manga.mangaId);
			showCover(holder.cover, bitmap);

			// new load
			if (bitmap == null && !loadingPaused && position >= (firstVisible - getNumColumns()) && position <= (lastVisible + getNumColumns())) {
				int itemCount = (lastVisible-firstVisible+1);
				int[] itemIndices = new int[itemCount];
				for (int i = 0; i < itemCount; ++i) {
					int index = firstVisible + i;
					// Positions outside the list fill their slot with id 0.
					itemIndices[i] =  (index>=0 && index<mangas.size()) ? mangas.get(index).mangaId : 0;
				}
				bitmapLoader.removeTasks(itemIndices);

				int step = scrollDown ? 1 : -1;
				int startIndex = scrollDown ? firstVisible : lastVisible;
				for (int i = 0; i < itemCount; ++i) {
					int index = startIndex + step * i;
					if (index < 0 || index >= mangas.size()) 
						continue;
					
					bitmapLoader.enqueue(mangas.get(index).mangaId, mangas.get(index).logoUrl);
				}
				bitmapLoader.enqueue(manga.mangaId, manga.logoUrl);
			}

			return convertView;
		}
		
	}

	/**
	 * The loaded flag tag is read by onScrollIdle to skip covers that already show a bitmap.
	 */
	private void showCover(ImageView cover, Bitmap bitmap) {
		if (bitmap != null) {
			cover.setImageBitmap(bitmap);
			cover.setTag(R.string.tag_string_is_loaded_image, true);
		} else {
			cover.setImageResource(R.drawable.buka_default);
			cover.setTag(R.string.tag_string_is_loaded_image, false);
		}
	}

	public HDViewUserMangaGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLoadStarted() {};

	/**
	 * Returns null when there is no listener, the local list fails to load, or there are no
	 * records; parseResult treats null as an empty list. Mode 0 selects favorites, and any other
	 * mode selects history.
	 */
	@Override
	protected Object loadData() {
		// local database
		if (listener != null) {
			// 本地数据
			HDViewUserManga.UserMangaListener l = (HDViewUserManga.UserMangaListener) listener;
			// newCount is reset here and raised once per record flagged hasUpdate.
			l.owner.newCount = 0;
			MangaLocalList localList = new MangaLocalList();
			if (localList.load(l.owner.getContext())) {
				MangaHistoryDao.HistoryRecord[] items;
				
				ArrayList<MangaItem> localItems;
				if (l.mode == 0) {
					items = localList.getFavoriteRecords();
				} else {
					items = localList.getHistoryRecords();
				}

				if (items != null) {
					localItems = new ArrayList<MangaItem>();
					Context context = l.owner.getContext();
					for (MangaHistoryDao.HistoryRecord item:items) {
						// The shown chapter name is resolved from the stored name, or formatted
						// from the chapter id.
						String chapterName = BukaUtils.resolveOrFormatText(context, 
								item.chapterName, item.chapterId);
						localItems.add(
							new MangaItem(item.mangaId, item.mangaName, item.chapterId, chapterName, item.clipId, "", 
								BukaUtils.normalizeImageUrl(item.logoUrl), item.hasUpdate)
						);
						
						if (item.hasUpdate) {
							++l.owner.newCount;
						}
					}

					return localItems;
				}
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected StatusResult parseResult(Object result) {
		
		// The status returned here always has success false, code 0 and total 0; only the list
		// contents change.
		StatusResult tr = new StatusResult();
		tr.code = 0;
		tr.total = 0;
		tr.success = false;
		
		// reset First
		if (result == null) {
			// After release, mangas is null, so it is created again empty. The adapter is also
			// null then, so refreshAdapter does nothing.
			if (mangas == null) {
				mangas = new ArrayList<MangaItem>();
			} else {
				mangas.clear();
			}
		} else {
			if (mangas != null) {
				mangas.clear();
			}
			mangas.addAll((ArrayList<MangaItem>) result);
		}
		
		refreshAdapter();
		
		return tr;
	}

	protected void onDataLoadEnd() {};

	@Override
	public void release() {
		if (mangas != null) {
			mangas.clear();
		}
		// After release, getView and onScrollIdle must not be called, as they use mangas and
		// bitmapLoader without null checks.
		mangas = null;
		adapter = null;
		lastUpChapterInfo.clear();

		if (bitmapLoader != null) {
			bitmapLoader.release();
		}
		bitmapLoader = null;

		super.release();
	}

	/**
	 * Set by fling and touch scrolling and cleared on idle. While it is set, getView shows cached
	 * covers but queues no new loads.
	 */
	private boolean loadingPaused = false;

	@Override
	protected void onScrollFling() {
		loadingPaused = true;
	}

	@Override
	protected void onScrollTouch() {
		loadingPaused = true;
	}

	/**
	 * When scrolling stops, queues covers for up to twice the visible count, from the leading edge
	 * in the scroll direction. It skips covers whose loaded-flag tag is true and treats covers not
	 * found on screen as needing a load. For example, with first 0 and last 5 while scrolling
	 * down, indices 0 to 11 that exist in the list are checked.
	 */
	@Override
	protected void onScrollIdle() {
		loadingPaused = false;

		int firstVisible = getFirstVisiblePosition();
		int lastVisible = getLastVisiblePosition();

		int itemCount = (lastVisible - firstVisible + 1);
		int listCount = mangas.size();

		if (firstVisible >= 0 && listCount > lastVisible) {
			int[] itemIndices = new int[itemCount];
			for (int i = 0; i < itemCount; ++i) {
				int index = firstVisible + i;
				itemIndices[i] =  (index>=0 && index<mangas.size()) ? mangas.get(index).mangaId : 0;
			}
			bitmapLoader.removeTasks(itemIndices);

			int step = scrollDown ? 1 : -1;
			int startIndex = scrollDown ? firstVisible : lastVisible;
			for (int i = 0; i < itemCount*2; ++i) {
				int index = startIndex + step * i;
				if (index < 0 || index >= mangas.size()) {
					continue;
				}

				ImageView imageView = (ImageView) findViewWithTag(mangas.get(index).mangaId);
				boolean needsLoad = imageView == null ? true : !((Boolean)imageView.getTag(R.string.tag_string_is_loaded_image)).booleanValue();
				if (needsLoad) {
					bitmapLoader.enqueue(mangas.get(index).mangaId, mangas.get(index).logoUrl);
				}
			}
		}
	}

	/**
	 * SparseArray keys are taken as manga ids, with each chapter's lastUp as the shown text;
	 * existing keys are overwritten.
	 */
	public void addLastUpChapters(SparseArray<ChapterInfo2> lastUpChapters) {
		int length = lastUpChapters.size();
		for (int i = 0; i < length; i++) {
			lastUpChapterInfo.put(lastUpChapters.keyAt(i), lastUpChapters.valueAt(i).lastUp);
		}
	}
	
	/**
	 * Same as addLastUpChapters, but the text comes from each history record's note field.
	 */
	public void addLastUpFromMangaInfo(SparseArray<MangaHistoryDao.HistoryRecord> infos) {
		int length = infos.size();
		for (int i = 0; i < length; i++) {
			lastUpChapterInfo.put(infos.keyAt(i), infos.valueAt(i).note);
		}
	}

	/**
	 * Creates the adapter and the loader, with this grid as the loader's bitmap listener, and
	 * attaches the adapter to the grid.
	 */
	public void start() {
		adapter = new MangaGridAdapter();

		bitmapLoader = new PictureLoader();
		bitmapLoader.configure(1, this);

		setGridAdapter(adapter);
	}

	/**
	 * Removes only the first entry with a matching id. It does not notify the adapter, so callers
	 * need refreshAdapter to update the grid.
	 */
	public void removeManga(int mangaId) {
		if (mangas == null) return;
		
		final int length = mangas.size();
		for (int i = 0; i < length; i++) {
			if (mangas.get(i).mangaId == mangaId) {
				mangas.remove(i);
				break;
			}
		}
	}

	public int getMangaCount() {
		return mangas == null ? 0 : mangas.size();
	}

	/**
	 * Returns null rather than an empty array when there are no items; otherwise it returns ids in
	 * list order.
	 */
	public int[] getMangaIds() {
		if (mangas == null || mangas.size() == 0) {
			return null;
		}

		int[] changedMangaIds = new int[mangas.size()];

		int index = 0;
		for (MangaItem item:mangas) {
			changedMangaIds[index] = item.mangaId;
			index++;
		}

		return changedMangaIds;
	}

	/**
	 * The cache limit is 1.5 times the visible count, truncated, and the kept window is widened by
	 * the surplus in the scroll direction. For example, with 8 visible the limit is 12, so 4 extra
	 * positions are kept ahead. Bitmaps outside the window are recycled in list order until the
	 * cache is at or below the limit, and then the new bitmap is cached.
	 */
	@Override
	public void onBitmapLoaded(int dataId, Bitmap bitmap) {
		if (bitmap == null || mangas == null) {
			return;
		}

		int firstVisible = getFirstVisiblePosition();
		int lastVisible = getLastVisiblePosition();
		int visibleCount = lastVisible - firstVisible + 1;
		int maxCacheCapacity = (int) (visibleCount * 1.5f);

		// show
		ImageView cover = (ImageView) findViewWithTag(dataId);
		if (cover != null) {
			showCover(cover, bitmap);
		}

		// keep some cache first
		if (scrollDown) {
			lastVisible += maxCacheCapacity - visibleCount;
		} else {
			firstVisible -= maxCacheCapacity - visibleCount;
		}

		// remove item out of view
		final int length = mangas.size();
		for (int i = 0; i < length; ++i) {
			if (bitmapLoader.getCacheSize() <= maxCacheCapacity) {
				break;
			}

			if (i < firstVisible || i > lastVisible) {
				bitmapLoader.recycleBitmap(mangas.get(i).mangaId);
			}
		}

		bitmapLoader.cacheBitmap(dataId, bitmap);
	}

	public void setIViewUserMangaGrid(UserMangaGridListener listener) {
		this.listener = listener;
	}

	public void setLastUpChapterInfo(HashMap<Integer, String> info) {
		lastUpChapterInfo = info;
	}

	public void setMaxTaskCount(int count) {
		if (bitmapLoader != null) {
			bitmapLoader.setMaxWorkers(count);
		}
	}

	/**
	 * Requires start to have run, since bitmapLoader is used without a null check. This also
	 * detaches the async load listener.
	 */
	public void reset() {
		if (mangas != null) {
			mangas.clear();
		}
		bitmapLoader.clearTasks();
		refreshAdapter();
		setViewAsyncGridListener(null);
	}

	@Override
	public void setViewAsyncGridListener(LoadCallback listener) {
		super.setViewAsyncGridListener(listener);
	}

	/**
	 * Does nothing before start or after release, when the adapter is null.
	 */
	@Override
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
