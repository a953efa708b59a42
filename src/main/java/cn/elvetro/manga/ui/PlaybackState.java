package cn.elvetro.manga.ui;

/**
 * What the player knows about the video on screen: its length, the played and cached parts, and
 * whether it is still preparing or buffering. Times are in milliseconds.
 */
class PlaybackState {
	final ActivityVideoPlayer activity;
	int duration = 0;
	int position = 0;
	int bufferPercent = 0;
	boolean preparing = false;
	boolean buffering = false;
	/**
	 * Where playback goes on once the reloaded video is prepared; 0 starts from the beginning.
	 */
	int resumePosition = 0;

	PlaybackState(ActivityVideoPlayer activity) {
		this.activity = activity;
	}

	final void reset() {
		duration = 0;
		position = 0;
		bufferPercent = 0;
		preparing = true;
		buffering = false;
		activity.updateLoadingVisibility();
	}

	/**
	 * Plays the episode again, for example in another quality; keepPosition goes on where it
	 * stopped.
	 */
	final void reload(boolean keepPosition) {
		resumePosition = keepPosition ? activity.videoView.getCurrentPosition() : 0;
		activity.videoView.stopPlayback();
		activity.startPlayback();
	}

	final void pause() {
		if (activity.videoView.isPlaying()) {
			position = activity.videoView.getCurrentPosition();
			activity.videoView.pause();
		}
	}

	final void release() {
		activity.videoView.stopPlayback();
	}
}
