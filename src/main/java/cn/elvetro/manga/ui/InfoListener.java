package cn.elvetro.manga.ui;

import android.media.MediaPlayer;

/**
 * Shows the progress bar while the stream buffers.
 */
class InfoListener implements MediaPlayer.OnInfoListener {
	final ActivityVideoPlayer activity;

	InfoListener(ActivityVideoPlayer activity) {
		this.activity = activity;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			activity.playbackState.buffering = true;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			activity.playbackState.buffering = false;
		} else {
			return false;
		}
		activity.updateLoadingVisibility();
		return true;
	}
}
