package cn.elvetro.common.widget;

/**
 * Moves a slide view on to its next segment.
 */
class PageSegment implements Runnable {
	final SlideImageView view;

	PageSegment(SlideImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.centerCurrentPage();
	}
}
