package cn.elvetro.manga.ui;

import android.media.MediaPlayer;

/**
 * Starts the prepared video, at the place a reload kept, and hides the loading screen.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	final ActivityVideoPlayer activity;

	PreparedListener(ActivityVideoPlayer activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		PlaybackState state = activity.playbackState;
		state.preparing = false;
		state.duration = mp.getDuration();
		if (state.resumePosition > 0) {
			activity.videoView.seekTo(state.resumePosition);
			state.resumePosition = 0;
		}
		activity.videoView.start();
		if (activity.loadingView.isLoading()) {
			activity.loadingView.hide(true);
		}
		activity.updateLoadingVisibility();
		activity.syncProgress();
	}
}
