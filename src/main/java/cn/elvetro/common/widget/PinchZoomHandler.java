package cn.elvetro.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger pinch zoom through the platform's ScaleGestureDetector.
 */
public class PinchZoomHandler extends GestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;

    public PinchZoomHandler(Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return listener != null && listener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return listener != null && listener.onScale(detector.getScaleFactor(), detector.getCurrentSpan());
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (listener != null) {
            listener.onScaleEnd();
        }
    }
}
