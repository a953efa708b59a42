package cn.elvetro.manga.ui;

import android.graphics.PointF;

/**
 * One frame of a zoom animation of a ZoomImageView: scale and offset follow the per-millisecond
 * rates from the start time, and the last frame puts the end state exactly.
 */
class ZoomAnimationTask implements Runnable {
    final ZoomImageView view;
    final float duration;
    final long startTime;
    final float stepScale;
    final float startScale;
    final float dx;
    final PointF fromT;
    final float dy;
    final float endScale;
    final PointF toT;

    ZoomAnimationTask(ZoomImageView view, float duration, long startTime, float stepScale, float startScale,
                      float dx, PointF fromT, float dy, float endScale, PointF toT) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.stepScale = stepScale;
        this.startScale = startScale;
        this.dx = dx;
        this.fromT = fromT;
        this.dy = dy;
        this.endScale = endScale;
        this.toT = toT;
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= duration) {
            view.setZoomMatrix(endScale, toT.x, toT.y);
            view.animating = false;
            return;
        }
        view.setZoomMatrix(startScale + stepScale * elapsed, fromT.x + dx * elapsed, fromT.y + dy * elapsed);
        view.handler.post(this);
    }
}
