package cn.elvetro.manga.ui;

import android.widget.Scroller;

/**
 * Scrolls a page view vertically by a distance, at speed pixels a second.
 */
class SmoothScroller implements Runnable {
    final SlideImageView view;
    final int speed;
    private final Scroller scroller;
    private int distance = 0;
    private int lastY = 0;

    SmoothScroller(SlideImageView view, int speed) {
        this.view = view;
        this.speed = speed;
        this.scroller = new Scroller(view.getContext());
    }

    void setDistance(int distance) {
        this.distance = distance;
    }

    void start() {
        scroller.forceFinished(true);
        view.removeCallbacks(this);
        lastY = 0;
        scroller.startScroll(0, 0, 0, distance, Math.abs(distance) * 1000 / speed);
        view.post(this);
    }

    @Override
    public void run() {
        boolean more = scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        view.moveBy(0, y - lastY);
        lastY = y;
        if (more)
            view.post(this);
    }
}
