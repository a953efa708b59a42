package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Loads the chapter list again after a failure.
 */
class LocalChapterRetryListener implements View.OnClickListener {
	final ActivityLocalChapter activity;

	LocalChapterRetryListener(ActivityLocalChapter activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRetry(0);
	}
}
