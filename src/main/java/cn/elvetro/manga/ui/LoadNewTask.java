package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;

/**
 * Loads the next page of new arrivals (newest first) into the list; pageMode counts the pages
 * loaded so far.
 */
class LoadNewTask extends AsyncTask<Object, Void, RequestData_Search> {
	static final int PAGE_SIZE = 20;
	final ActivityNew activity;

	LoadNewTask(ActivityNew activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.loading = true;
	}

	@Override
	protected RequestData_Search doInBackground(Object... params) {
		return new MangaApi().search("", 1, 0, "", activity.pageMode * PAGE_SIZE, PAGE_SIZE, false, 0);
	}

	@Override
	protected void onPostExecute(RequestData_Search result) {
		activity.loading = false;
		if (activity.mangaList == null) {
			return;
		}
		if (result == null || result.retCode != 0 || result.items == null) {
			if (activity.pageMode == 0) {
				activity.statusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
			} else {
				activity.mangaList.setFooterState(2);
			}
			return;
		}
		activity.requestData = result;
		for (MangaInfo m : result.items) {
			activity.mangaList.addItem(m.mid, m.rate, m.name, m.author, m.logo);
		}
		activity.pageMode++;
		activity.statusBox.hideBox();
		activity.mangaList.setFooterVisible(result.hasNext);
		activity.mangaList.setFooterState(0);
		activity.mangaList.refresh();
	}
}
