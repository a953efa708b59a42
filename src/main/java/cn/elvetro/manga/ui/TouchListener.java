package cn.elvetro.manga.ui;

import cn.elvetro.common.widget.GestureHandler;

/**
 * Pinch zoom of a page view: the pages are scaled around the fingers, never narrower than the
 * view.
 */
class TouchListener implements GestureHandler.ZoomListener {
    final SlideImageView view;
    private int focusX;
    private int focusY;

    TouchListener(SlideImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        if (view.locked)
            return false;
        focusX = (int) x;
        focusY = (int) y;
        view.consumeTouch = true;
        view.pendingTap = false;
        return true;
    }

    @Override
    public boolean onScale(float factor, float span) {
        int newWidth = Math.max((int) (view.pageWidth * factor), view.getWidth());
        view.zoomPages(focusX, focusY, newWidth);
        return true;
    }

    @Override
    public void onScaleEnd() {
        view.consumeTouch = false;
    }
}
