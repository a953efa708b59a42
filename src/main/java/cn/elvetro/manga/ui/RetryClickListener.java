package cn.elvetro.manga.ui;

/**
 * Loads the categories again when the status box's retry button is pressed.
 */
class RetryClickListener implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
	final ActivityType activity;

	RetryClickListener(ActivityType activity) {
		this.activity = activity;
	}

	@Override
	public void onRetry(int retryId) {
		activity.reloadCategories();
	}
}
