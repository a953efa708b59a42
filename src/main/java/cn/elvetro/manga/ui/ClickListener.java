package cn.elvetro.manga.ui;

import android.view.View;

/**
 * A tap on the video shows the controls with the current progress.
 */
class ClickListener implements View.OnClickListener {
	final ActivityVideoPlayer_ activity;

	ClickListener(ActivityVideoPlayer_ activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.playbackState.position = activity.videoView.getCurrentPosition();
		activity.syncProgress();
	}
}
