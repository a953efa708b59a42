package cn.elvetro.manga.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * One-finger gestures of an image view: a drag moves the image, a double tap zooms in at the tap
 * and a second one goes back.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewEx view;

	GestureListener(ImageViewEx view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (view.srcRect == null)
			return false;
		if (view.savedRect != null) {
			Rect saved = view.savedRect;
			ImageViewEx.clearSavedRect(view);
			ImageViewEx.animateToRect(view, saved);
		} else {
			ImageViewEx.saveRect(view);
			ImageViewEx.animateToRect(view, view.getZoomedRect(new Point((int) e.getX(), (int) e.getY())));
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Rect rect = view.getShiftedRect((int) -distanceX, (int) -distanceY);
		if (rect == null)
			return false;
		view.setSrcRect(rect);
		view.invalidate();
		return true;
	}
}
