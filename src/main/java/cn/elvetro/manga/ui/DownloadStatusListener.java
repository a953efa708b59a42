package cn.elvetro.manga.ui;

/**
 * Loads the wall map again when the status box's retry button is pressed.
 */
class DownloadStatusListener implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
	final ActivityWallmapPanel activity;

	DownloadStatusListener(ActivityWallmapPanel activity) {
		this.activity = activity;
	}

	@Override
	public void onRetry(int retryId) {
		activity.reloadData();
	}
}
