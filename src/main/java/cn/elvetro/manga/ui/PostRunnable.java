package cn.elvetro.manga.ui;

/**
 * Starts playback on the main thread.
 */
class PostRunnable implements Runnable {
	final ActivityVideoPlayer_ activity;

	PostRunnable(ActivityVideoPlayer_ activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startPlaybackNow();
	}
}
