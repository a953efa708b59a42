package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;

/**
 * Loads the manga of one category, or of one starting letter, page by page into the classify
 * list; refresh starts again from the first page.
 */
class ClassifyListController {
	static final int PAGE_SIZE = 20;
	final ActivityClassifyList activity;
	int pageIndex = 0;

	ClassifyListController(ActivityClassifyList activity) {
		this.activity = activity;
	}

	void refresh() {
		pageIndex = 0;
		activity.mangaList.clearItems();
		load();
	}

	void load() {
		if (activity.busy) {
			return;
		}
		if (pageIndex == 0) {
			activity.downloadBox.showLoading();
		} else {
			activity.mangaList.setFooterState(1);
		}
		new PageTask().execute();
	}

	class PageTask extends AsyncTask<Object, Void, RequestData_Search> {
		@Override
		protected void onPreExecute() {
			activity.busy = true;
		}

		@Override
		protected RequestData_Search doInBackground(Object... params) {
			// A letter list searches by initial; a category list by category.
			String initials = activity.hasInit ? activity.initLetter : "";
			return new MangaApi().search("", 0, activity.category, initials, pageIndex * PAGE_SIZE, PAGE_SIZE, false, 0);
		}

		@Override
		protected void onPostExecute(RequestData_Search result) {
			activity.busy = false;
			if (activity.mangaList == null) {
				return;
			}
			if (result == null || result.retCode != 0 || result.items == null) {
				if (pageIndex == 0) {
					activity.downloadBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
				} else {
					activity.mangaList.setFooterState(2);
				}
				return;
			}
			for (MangaInfo m : result.items) {
				activity.mangaList.addItem(m.mid, m.rate, m.name, m.author, m.logo);
			}
			pageIndex++;
			activity.downloadBox.hideBox();
			activity.mangaList.setFooterVisible(result.hasNext);
			activity.mangaList.setFooterState(0);
			activity.mangaList.refresh();
		}
	}
}
