package cn.elvetro.manga.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

/**
 * Moves the drawn area of an ImageViewEx from one rect to another over a given time, one frame at
 * a time.
 */
class RectAnimator implements Runnable {
    private final ImageViewEx view;
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private Rect from;
    private Rect to;
    private long startTime;
    private int duration;
    private boolean running = false;

    RectAnimator(ImageViewEx view) {
        this.view = view;
    }

    /**
     * duration in ms; 0 or less moves at once.
     */
    public void start(Rect from, Rect to, int duration) {
        stop();
        this.from = new Rect(from);
        this.to = new Rect(to);
        this.duration = duration;
        startTime = SystemClock.uptimeMillis();
        running = true;
        run();
    }

    public void stop() {
        if (running) {
            running = false;
            view.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        float progress = duration <= 0 ? 1f : (SystemClock.uptimeMillis() - startTime) / (float) duration;
        if (progress >= 1f) {
            running = false;
            view.setSrcRect(new Rect(to));
        } else {
            float f = interpolator.getInterpolation(progress);
            view.setSrcRect(new Rect(
                    from.left + (int) ((to.left - from.left) * f),
                    from.top + (int) ((to.top - from.top) * f),
                    from.right + (int) ((to.right - from.right) * f),
                    from.bottom + (int) ((to.bottom - from.bottom) * f)));
            view.postOnAnimation(this);
        }
        view.invalidate();
    }
}
