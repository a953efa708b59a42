package cn.elvetro.manga.ui;

/**
 * Hides the player menu when its time is up.
 */
class HideMenuTask implements Runnable {
	final ViewVideoPlayerMenu menu;

	HideMenuTask(ViewVideoPlayerMenu menu) {
		this.menu = menu;
	}

	@Override
	public void run() {
		menu.hideMenu();
	}
}
