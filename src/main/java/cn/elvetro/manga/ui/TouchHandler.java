package cn.elvetro.manga.ui;

/**
 * The reader's touch helper; touches reach the reader through its gesture listener.
 */
class TouchHandler {
	final ActivityViewPicture picture;

	TouchHandler(ActivityViewPicture picture) {
		this.picture = picture;
	}
}
