package cn.elvetro.manga.ui;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;

/**
 * Loads the recommended ("guess you like") manga into the guess list, with progress and a retry
 * in the status box.
 */
class GuessHelper {
	final ActivityGuess activity;
	private ThreadPoolTask<Object, Void, RequestData_Search> task;

	GuessHelper(ActivityGuess activity) {
		this.activity = activity;
	}

	final void refresh() {
		if (task != null) {
			task.cancel(true);
		}
		task = new ThreadPoolTask<Object, Void, RequestData_Search>() {
			@Override
			protected void onPreExecute() {
				activity.downloadStatusBox.showLoading();
			}

			@Override
			protected RequestData_Search doInBackground(Object... params) {
				return new MangaApi().search("", 0, 0, "", 0, 30, true, 0);
			}

			@Override
			protected void onPostExecute(RequestData_Search result) {
				if (activity.mangaList == null) {
					return;
				}
				if (result == null || result.retCode != 0 || result.items == null) {
					activity.downloadStatusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
					return;
				}
				activity.mangaList.clearItems();
				for (MangaInfo m : result.items) {
					activity.mangaList.addItem(m.mid, m.rate, m.name, m.author, m.logo);
				}
				activity.mangaList.refresh();
				activity.downloadStatusBox.hideBox();
			}
		};
		task.executeOnThreadPool();
	}
}
