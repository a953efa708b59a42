package cn.elvetro.common.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drags the pages of a slide view with one finger; a touch that does not drag is a tap.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final SlideImageView view;

	GestureListener(SlideImageView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		view.pendingTap = true;
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.pendingTap = false;
		if (view.locked || !view.scrollEnabled)
			return true;
		SlideImageView.scrollByOffset(view, (int) -distanceX, (int) -distanceY, true);
		return true;
	}
}
