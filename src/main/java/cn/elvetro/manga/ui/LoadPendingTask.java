package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;

/**
 * Fills the shake queue with the next page of recommended manga; a shake that waits for the
 * load then opens the first of them.
 */
class LoadPendingTask extends AsyncTask<Void, Void, RequestData_Search> {
	static final int PAGE_SIZE = 20;
	static int loadedCount = 0;
	final ActivityShake activity;

	LoadPendingTask(ActivityShake activity) {
		this.activity = activity;
	}

	@Override
	protected RequestData_Search doInBackground(Void... params) {
		return new MangaApi().search("", 0, 0, "", loadedCount, PAGE_SIZE, true, 0);
	}

	@Override
	protected void onPostExecute(RequestData_Search result) {
		if (result != null && result.retCode == 0 && result.items != null) {
			for (MangaInfo m : result.items) {
				PendingPicture picture = new PendingPicture();
				picture.mangaId = m.mid;
				picture.tips = m.name;
				picture.chapterId = m.lastChapterId;
				picture.extraInfo = m.logo;
				activity.pendingPictures.add(picture);
			}
			loadedCount += result.items.length;
			activity.noMorePending = !result.hasNext;
		}
		activity.loaded = true;
		if (activity.shaking) {
			if (activity.pendingPictures.size() > 0) {
				activity.tryShowPicture();
			} else {
				activity.cancelShaking();
			}
		}
	}
}
