package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the manga folders of the local storage path, sorted by name.
 */
class LocalMangaLoadTask extends AsyncTask<Object, Void, File[]> {
	final ActivityLocalManga activity;

	LocalMangaLoadTask(ActivityLocalManga activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.downloadStatusBox.showLoading();
	}

	@Override
	protected File[] doInBackground(Object... params) {
		File[] files = new File(activity.storagePath).listFiles(ActivityLocalManga.directoryFilter());
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}

	@Override
	protected void onPostExecute(File[] files) {
		if (activity.mangas == null) {
			return;
		}
		activity.downloadStatusBox.hideBox();
		if (files != null) {
			activity.mangas.addAll(Arrays.asList(files));
		}
		activity.adapter.notifyDataSetChanged();
	}
}
