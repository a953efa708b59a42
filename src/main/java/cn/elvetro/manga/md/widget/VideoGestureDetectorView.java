/*
 * Transparent touch layer that feeds every touch event into a GestureDetector. Vertical drags
 * become brightness or volume changes, and confirmed single taps go to the registered
 * VideoGestureCallback. Drags that start on the left half of the screen adjust brightness; those
 * on the right half adjust volume. The screen width in pixels is cached at construction and
 * refreshed whenever a configuration change reports a different width in dp.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VideoGestureDetectorView extends View {

    public interface VideoGestureCallback {
        boolean adjustVolume(float discY);

        boolean adjustBrightness(float discY);

        boolean onSingleTap();
    }

    private int screenWidthDp;
    private int screenWidthPx;
    private GestureDetector gestureDetector;
    private GestureHandler gestureHandler = new GestureHandler();
    private VideoGestureCallback callback;

    public VideoGestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidthDp = getResources().getConfiguration().screenWidthDp;
        screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        gestureDetector = new GestureDetector(getContext(), gestureHandler);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dp width decides whether the screen width changed, for example on rotation. Only
        // then is the pixel width read again.
        if (newConfig.screenWidthDp != screenWidthDp) {
            screenWidthPx = getResources().getDisplayMetrics().widthPixels;
            screenWidthDp = newConfig.screenWidthDp;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the event is consumed depends on the detector. Because onDown returns true, the
        // later move and up events of a gesture keep arriving.
        return gestureDetector.onTouchEvent(event);
    }

    public void setVideoGestureListener(VideoGestureCallback callback){
        this.callback = callback;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent fromEv, MotionEvent toEv, float discX, float discY) {
            // A drag that is mostly horizontal, or one made while no callback is set, is not
            // handled. discY is the distance since the previous scroll event and is passed on
            // unchanged.
            if (callback ==null || Math.abs(discX)>Math.abs(discY)) {
                return false;
            }
            // The split uses where the gesture started. On a 1080 px wide screen, a drag starting
            // at x < 540 adjusts brightness. The callback's return value is ignored, and the
            // scroll is reported as handled.
            if (fromEv.getX() < screenWidthPx / 2) {
                //在屏幕左边调节亮度
                callback.adjustBrightness(discY);
            } else {
                //在屏幕右边调节音量
                callback.adjustVolume(discY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent downEv) {
            if (callback == null) {
                return false;
            }
            callback.onSingleTap();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the following events coming to this view, which the
            // detector needs for scroll and tap detection.
            return true;
        }
    }
}
