package cn.elvetro.manga.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drags the pages of a page view with one finger; a touch that does not drag is a tap.
 */
class GestureListener2 extends GestureDetector.SimpleOnGestureListener {
    final SlideImageView view;

    GestureListener2(SlideImageView view) {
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
        if (view.locked)
            return true;
        view.moveBy((int) -distanceX, (int) -distanceY);
        return true;
    }
}
