package cn.elvetro.manga.ui;

import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * The video view's events: a prepared video goes to the prepared listener, the end shows the
 * controls, an error is reported on the loading screen or as a toast.
 */
class MediaListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	final ActivityVideoPlayer activity;

	MediaListener(ActivityVideoPlayer activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.preparedListener.onPrepared(mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.playbackState.position = activity.playbackState.duration;
		activity.syncProgress();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		activity.playbackState.preparing = false;
		activity.playbackState.buffering = false;
		activity.updateLoadingVisibility();
		if (activity.loadingView.isLoading()) {
			activity.loadingView.setErrorInfo(activity.getString(R.string.vidoe_player_error));
		} else {
			Toast.makeText(activity, R.string.vidoe_player_error, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
