package cn.elvetro.manga.ui;

/**
 * One blink of the message view's info button: flips it and schedules the next flip.
 */
class BlinkRunnable implements Runnable {
	final ViewMessage view;

	BlinkRunnable(ViewMessage view) {
		this.view = view;
	}

	@Override
	public void run() {
		ViewMessage.toggleBlink(view);
		ViewMessage.scheduleBlink(view);
	}
}
