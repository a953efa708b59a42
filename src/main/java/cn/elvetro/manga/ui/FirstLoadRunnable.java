package cn.elvetro.manga.ui;

/**
 * After the first page is on screen: taps in the middle open the menu from now on, and the guide
 * shows once.
 */
class FirstLoadRunnable implements Runnable {
	final ActivityViewPicture picture;

	FirstLoadRunnable(ActivityViewPicture picture) {
		this.picture = picture;
	}

	@Override
	public void run() {
		ActivityViewPicture.markMenuShown(picture);
		if (picture.pendingRefresh && picture.pictureController != null) {
			picture.pictureController.showGuide();
			ActivityViewPicture.clearPendingRefresh(picture);
		}
	}
}
