package cn.elvetro.manga.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns taps and flings on the reader into page turns: a tap goes by where it lands, a
 * horizontal fling (when page gestures are on) turns forward or back.
 */
class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ActivityViewPicture picture;

	ReaderGestureListener(ActivityViewPicture picture) {
		this.picture = picture;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		picture.scrollPage(ActivityViewPicture.tapDirection(picture, (int) e.getX(), (int) e.getY()));
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!picture.gesturesEnabled || e1 == null || Math.abs(velocityX) < Math.abs(velocityY))
			return false;
		// 向左滑到下一页
		picture.scrollPage(velocityX < 0 ? 1 : -1);
		return true;
	}
}
