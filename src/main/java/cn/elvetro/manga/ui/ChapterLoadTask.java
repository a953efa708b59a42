package cn.elvetro.manga.ui;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the chapters (sub-folders and archives) of the local manga, sorted by name; when none
 * can be read the header shows the failure with its retry button.
 */
class ChapterLoadTask extends AsyncTask<Object, Void, File[]> {
	final ActivityLocalChapter activity;

	ChapterLoadTask(ActivityLocalChapter activity) {
		this.activity = activity;
	}

	@Override
	protected File[] doInBackground(Object... params) {
		File[] files = new File(activity.mangaPath).listFiles(new ChapterFilter());
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}

	@Override
	protected void onPostExecute(File[] files) {
		if (activity.chapterAdapter == null) {
			return;
		}
		if (files == null || files.length == 0) {
			activity.headerText.setText(R.string.article_hint_loading_fail);
			activity.headerLayout.setVisibility(View.VISIBLE);
			return;
		}
		activity.chapters.addAll(Arrays.asList(files));
		activity.chapterAdapter.notifyDataSetChanged();
	}
}
