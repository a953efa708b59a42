package cn.elvetro.common.widget;

import android.view.MotionEvent;

/**
 * Turns touch events into zoom callbacks for its listener.
 */
public abstract class GestureHandler {

    public interface ZoomListener {
        /**
         * A pinch starts around the focus point (x, y); false ignores it.
         */
        boolean onScaleBegin(float x, float y);

        /**
         * factor is the change since the last call, span the distance between the fingers.
         */
        boolean onScale(float factor, float span);

        void onScaleEnd();
    }

    public ZoomListener listener;

    public abstract boolean onTouchEvent(MotionEvent event);
}
