package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;

/**
 * Runs the search for the typed keyword and fills the manga list page by page; an empty keyword
 * only clears the list.
 */
class SearchLoader {
	static final int PAGE_SIZE = 20;
	final ActivitySearch activity;
	String keyword = "";
	int page = 0;
	private SearchTask task = null;

	SearchLoader(ActivitySearch activity) {
		this.activity = activity;
	}

	final void search(String key) {
		keyword = key;
		reload();
	}

	final void reload() {
		page = 0;
		activity.mangaList.clearItems();
		activity.mangaList.setFooterVisible(false);
		if (keyword.length() == 0) {
			activity.statusBox.hideBox();
			return;
		}
		activity.statusBox.showLoading();
		loadAll();
	}

	// loads the next page of the current keyword
	final void loadAll() {
		if (task != null) {
			task.cancel(true);
		}
		task = new SearchTask(keyword, page);
		task.execute();
	}

	class SearchTask extends AsyncTask<Void, Void, RequestData_Search> {
		final String key;
		final int pageIndex;

		SearchTask(String key, int pageIndex) {
			this.key = key;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPreExecute() {
			activity.isLoading = true;
		}

		@Override
		protected RequestData_Search doInBackground(Void... params) {
			return new MangaApi().search(key, 0, 0, "", pageIndex * PAGE_SIZE, PAGE_SIZE, false, 0);
		}

		@Override
		protected void onPostExecute(RequestData_Search result) {
			activity.isLoading = false;
			if (activity.mangaList == null) {
				return;
			}
			if (result == null || result.retCode != 0 || result.items == null) {
				if (pageIndex == 0) {
					activity.statusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
				} else {
					activity.mangaList.setFooterState(2);
				}
				return;
			}
			for (MangaInfo m : result.items) {
				activity.mangaList.addItem(m.mid, m.rate, m.name, m.author, m.logo);
			}
			page = pageIndex + 1;
			activity.statusBox.hideBox();
			activity.mangaList.setFooterVisible(result.hasNext);
			activity.mangaList.setFooterState(0);
			activity.mangaList.refresh();
		}
	}
}
