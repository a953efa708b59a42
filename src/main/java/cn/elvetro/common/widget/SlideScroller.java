package cn.elvetro.common.widget;

import android.widget.Scroller;

/**
 * Animates a slide view's vertical scroll by a ScrollAction's offset; a scroll of a whole view
 * height takes 500 ms. With prefetch, pages are fetched at each step, else once it ends.
 */
class SlideScroller implements Runnable {
	final SlideImageView view;
	private final Scroller scroller;
	private boolean prefetch = false;
	private int lastY = 0;

	SlideScroller(SlideImageView view) {
		this.view = view;
		this.scroller = new Scroller(view.getContext());
	}

	void start(ScrollAction action, boolean prefetch) {
		scroller.forceFinished(true);
		view.removeCallbacks(this);
		this.prefetch = prefetch;
		lastY = 0;
		int duration = action.height == 0 ? 0 : Math.abs(action.offset) * 500 / action.height;
		scroller.startScroll(0, 0, 0, action.offset, duration);
		view.post(this);
	}

	@Override
	public void run() {
		boolean more = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		SlideImageView.scrollByOffset(view, 0, y - lastY, prefetch);
		lastY = y;
		if (more)
			view.post(this);
		else if (!prefetch)
			view.prefetchNearby();
	}
}
