package cn.elvetro.manga.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A sideways fling moves to the next or previous tab; a consumed fling cancels the touch for
 * the children.
 */
class TabSwipeListener extends GestureDetector.SimpleOnGestureListener {
	final ActivitySubTab activity;

	TabSwipeListener(ActivitySubTab activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		if (Math.abs(dx) <= 100.0f || Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		if (dx < 0) {
			activity.tabHost.nextTab();
		} else {
			activity.tabHost.previousTab();
		}
		return true;
	}
}
