package cn.elvetro.manga.ui;

/**
 * The message view's periodic check: loads a message again and schedules the next check.
 */
class RefreshRunnable implements Runnable {
	final ViewMessage view;

	RefreshRunnable(ViewMessage view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.scheduleLoad();
	}
}
