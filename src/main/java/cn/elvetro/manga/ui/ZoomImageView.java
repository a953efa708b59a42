/*
 * Shows a bitmap in an ImageView through one scale-and-translate matrix, so callers can zoom about
 * a pivot, drag, toggle between two zoom levels and spring back into bounds. fitImage reads the
 * bitmap and view sizes, derives the fit scale and the zoom limits, and centres the image.
 * onSizeChanged calls fitImage, so sizes are only known after the first layout. Zoom and snap
 * requests build a target matrix with buildZoomMatrix, clamped by clampTranslation when asked, and
 * pass it to animateMatrix, which applies it at once through setZoomMatrix or posts a
 * ZoomAnimationTask.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    /**
     * Index 0 holds the fit scale and index 1 three times the fit scale; toggleZoom switches
     * between the two.
     */
    private float[] scaleLimits = new float[2];
    private int scaleIndex = 1;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * The one matrix applied to the view; it is only built from postScale and postTranslate, so
     * MSCALE_X alone gives the uniform scale.
     */
    private Matrix imageMatrix = new Matrix();
    
    private float maxScale = 1.0f;
    private float minScale = 1.0f;

    /**
     * Shared scratch buffer for getMatrixValue, overwritten on every call.
     */
    private final float[] matrixValues = new float[9];
    /**
     * While set, animateMatrix, zoomAt and dragBy ignore new requests instead of queueing them.
     */
    boolean animating = false;
    Handler handler = new Handler();


    private Handler mainHandler = new Handler();

    // 居中位移
    private PointF centerOffset = new PointF(0,0);

    public  ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    // 获取矩阵参数
    private float getMatrixValue(Matrix m, int index) {
        m.getValues(matrixValues);
        return matrixValues[index];
    }

    private Matrix buildZoomMatrix(float targetScale, float pivotX, float pivotY, boolean overscroll, boolean recenter) {
        Matrix m = new Matrix();
        PointF t = this.getCurrentTranslation();
        // Keeps the image point under the pivot fixed: with pivot 100, translation 0, scale 1 and
        // target 2, newX is 100 - 100*2 = -100, so image x 100 stays at screen x 100.
        float newX = pivotX - (pivotX - t.x) / this.getScale() * targetScale;
        float newY = pivotY - (pivotY - t.y) / this.getScale() * targetScale;
        if (recenter) {
            // Moves the pivot point to the view centre; with view width 1000 and pivot 700, newX
            // drops by a further 200.
            newX -= (pivotX - viewWidth/2);
            newY -= (pivotY - viewHeight/2);
        }
        PointF clamped;
        if (overscroll) {
            clamped = this.clampTranslation(targetScale, newX, newY);
        } else {
            clamped = new PointF(newX, newY);
        }
        // Scales about the origin first, so the translation added next is the absolute image
        // position.
        m.postScale(targetScale, targetScale, 0, 0);
        m.postTranslate(clamped.x, clamped.y);
        return m;
    }

    private PointF getTranslation(Matrix m) {
        float tx = getMatrixValue(m, Matrix.MTRANS_X);
        float ty = getMatrixValue(m, Matrix.MTRANS_Y);
        return new PointF(tx, ty);
    }

    // 动画过渡
    private void animateMatrix(final Matrix from, final Matrix to, final float duration) {
        if (animating)
            return;
        else
            animating = true;
        final float startScale = getMatrixValue(from, Matrix.MSCALE_X);
        final float endScale = getMatrixValue(to, Matrix.MSCALE_X);
        PointF fromT = this.getTranslation(from);
        PointF toT = this.getTranslation(to);
        // A zero duration applies the target at once; zoomAt relies on this.
        if (duration <= 0) {
            this.setZoomMatrix(endScale, toT.x, toT.y);
            animating = false;
            return;
        }
        // Rates are per unit of duration, measured from startTime in milliseconds; scale 1 to 3
        // over 300 gives about 0.0067 per unit.
        final float stepScale = (endScale - startScale) / duration;
        final long startTime = System.currentTimeMillis();
        final float dx = (toT.x - fromT.x) / duration;
        final float dy = (toT.y - fromT.y) / duration;

        // 移动位图和缩放都靠handler来实现
        handler.post(new ZoomAnimationTask(this, duration, startTime, stepScale, startScale, dx, fromT, dy, endScale, toT));
    }

    // 手工设定缩放矩阵
    final void setZoomMatrix(float scale, float tx, float ty) {
        // Rebuilds from identity, so the result depends only on the arguments; it also refreshes
        // centerOffset, which dragBy uses as the left limit.
        this.resetMatrix();
        imageMatrix.postScale(scale, scale, 0, 0);
        imageMatrix.postTranslate(tx, ty);
        PointF offset = this.computeCenterOffset(imageWidth * scale, imageHeight * scale);
        centerOffset.set(offset.x, offset.y);
        setImageMatrix(imageMatrix);
    }
    // 计算边界
    private PointF clampTranslation(float scale, float dx, float dy) {
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;
        PointF offset = this.computeCenterOffset(scaledWidth, scaledHeight);

        float resultX;
        // A scaled image narrower than the view is centred; otherwise its translation is kept
        // between viewWidth - scaledWidth and offset.x, so with view 1000 and scaled width 1500 it
        // stays in [-500, 0].
        if (viewWidth >= scaledWidth) {
            resultX = offset.x;
        } else {
            resultX = dx;
            if (resultX > offset.x) {
                resultX = offset.x;
            }
            if (resultX < (viewWidth - scaledWidth)) {
                resultX = (viewWidth - scaledWidth);
            }
        }

        float resultY;
        if (viewHeight >= scaledHeight) {
            resultY = offset.y;
        } else {
            resultY = dy;
            if (resultY > offset.y) {
                resultY = offset.y;
            }
            if (resultY < (viewHeight - scaledHeight)) {
                resultY = (viewHeight - scaledHeight);
            }
        }

        return new PointF(resultX, resultY);
    }

    // 获取比例
    private float getScale() {
        return getMatrixValue(imageMatrix, Matrix.MSCALE_X);
    }

    /**
     * Returns half the spare space on each axis, or 0 where the scaled image fills or exceeds the
     * view.
     */
    private PointF computeCenterOffset(float w, float h) {
        PointF center = new PointF(0, 0);
        if (viewWidth > w) {
            center.x = (viewWidth -w)/2;
        } else {
            center.x = 0;
        }
        if (viewHeight > h) {
            center.y = (viewHeight - h)/2;
        } else {
            center.y = 0;
        }
        return center;
    }

    private PointF getCurrentTranslation() {
        return getTranslation(imageMatrix);
    }

    private void resetMatrix() {
        imageMatrix.set(new Matrix());
    }

    /**
     * All four sizes are set by fitImage; before the first layout they are 0.
     */
    private boolean isReady() {
        return viewWidth > 0 && viewHeight > 0 && imageWidth > 0 && imageHeight > 0;
    }

    public final void zoomAt(float ratio, float pivotX, float pivotY) {
        if (animating  || !this.isEnabled())
            return;
        // The ratio is relative: 1.1 enlarges the current scale by 10%. No limit is applied here;
        // normalizeZoom springs it back afterwards.
        float targetScale = ratio * getScale();
        Matrix target = buildZoomMatrix(targetScale, pivotX, pivotY, false, false);
        animateMatrix(imageMatrix, target, 0);
    }

    public final boolean isAnimating() {
        return animating;
    }

    private boolean overscrollLeft = false;
    private boolean overscrollRight = false;

    /**
     * Returns true while animating or disabled or when the move stayed inside the edges, and false
     * when not ready, at or below fit scale, or when a horizontal edge was reached.
     */
    public final boolean dragBy(float dx, float dy) {
        boolean consumed;
        if (!animating && this.isEnabled()) {
            if (!isReady()) {
                consumed = false;
            } else {
                // At fit scale the image moves only if the overscroll flag for that direction is
                // set, and then horizontally at half speed.
                if (getScale() <= scaleLimits[0]) {
                    // 缩小状态
                    if (!(dx > 0 && overscrollRight) && !(dx < 0 && overscrollLeft)) {
                        return false;
                    }
                    dy = 0;
                    dx = dx / 2;
                    consumed = false;
                } else {
                    PointF t = this.getCurrentTranslation();
                    // The left edge would pass its allowed position; without overscroll dx is cut
                    // so the image lands exactly on it.
                    if (t.x + dx >= centerOffset.x) {
                        if (overscrollRight) {
                            dx = dx / 2;
                        } else {
                            dx = this.centerOffset.x - t.x;
                        }
                        consumed = false;
                    } else {
                        consumed = true;
                    }
                    // viewWidth - scaledWidth is the smallest translation that still keeps the
                    // right edge at the view border.
                    if (t.x + dx < (viewWidth - imageWidth * getScale())) {
                        if (overscrollLeft) {
                            dx = dx / 2;
                        } else {
                            dx = 0;
                        }
                        consumed = false;
                    }
                    // 如果图像高度小于屏幕高度那不需要移动
                    if (imageHeight * getScale() < viewHeight) {
                        dy = 0;
                    } else if ((dy > 0 && t.y + dy > 0)
                            || (dy < 0 && t.y + dy < -(imageHeight * getScale() - viewHeight))) {
                        // Beyond the top or bottom edge the image moves half the distance;
                        // snapToBounds later pulls it back.
                        dy = dy / 2;
                    }
                }
                if ((dx != 0 || dy != 0) && isReady()) {
                    imageMatrix.postTranslate(dx, dy);
                    setImageMatrix(imageMatrix);
                }
            }
        } else {
            consumed = true;
        }
        return consumed;
    }

    public final void snapToBounds() {
        if (!this.isEnabled() || fitLocked)
            return;
        PointF t = this.getCurrentTranslation();
        PointF clamped = this.clampTranslation(this.getScale(), t.x, t.y);
        // Animates only when out of bounds; a pivot of 0,0 at the current scale leaves newX equal
        // to t.x, so only the clamp changes the matrix.
        if (clamped.x != t.x || clamped.y != t.y) {
            Matrix target = buildZoomMatrix(this.getScale(), 0, 0, true, false);
            animateMatrix(imageMatrix, target, 250);
        }
    }

    public final void toggleZoom(float pivotX, float pivotY) {
        if (!this.isEnabled())
            return;
        float targetScale;
        // Exact float comparison: any scale other than exactly the fit scale goes back to fit.
        if (this.getScale() == scaleLimits[0]) {
            targetScale = scaleLimits[1];
        } else {
            targetScale = scaleLimits[0];
        }
        Matrix target = buildZoomMatrix(targetScale, pivotX, pivotY, true, true);
        animateMatrix(imageMatrix, target, 300);
    }

    private boolean fitLocked = false;
    private int mode = 0;

    public final void fitImage() {
        // A missing drawable, or one that is not a BitmapDrawable, counts as a null bitmap. With a
        // null bitmap, the earlier image size is kept.
        Bitmap bitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)getDrawable()).getBitmap() : null;
        // Nothing is computed if a size is still 0; the earlier scale limits are then reused.
        imageWidth = bitmap != null ? bitmap.getWidth() : imageWidth;
        imageHeight = bitmap != null ? bitmap.getHeight() : imageHeight;
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        if (isReady()) {
            // Example: view 1080x1920, image 800x1200 gives 1.35 and 1.6, fit 1.35, maxScale 5.4,
            // second level 4.05.
            float scaleX = (float)viewWidth/imageWidth;
            float scaleY = (float)viewHeight/imageHeight;
            float scale = Math.min(scaleX, scaleY);
            minScale = scale;
            // When fitting shrinks the image, the maximum is fixed at 8 rather than tied to the
            // fit scale.
            maxScale = minScale < 1.0f ? 8.0f : 4 * scale;
            scaleLimits[0] = minScale;
            scaleLimits[1] = 3 * scale;
        }
        scaleIndex = 0;
        this.resetMatrix();
        float targetScale = scaleLimits[scaleIndex];
        // center
        PointF t =  new PointF(0,0);
        float cx = imageWidth * targetScale;
        float cy = imageHeight * targetScale;
        // Centres the image at the fit scale; setZoomMatrix below also stores the matching
        // centerOffset.
        t.x = (viewWidth -cx)/2;
        t.y = (viewHeight - cy)/2;
        setZoomMatrix(scaleLimits[scaleIndex], t.x, t.y);
    }

    public final void normalizeZoom(float pivotX, float pivotY) {
        if (!this.isEnabled())
            return;
        // 回弹到最大缩放比例
        if (this.getScale() > maxScale) {
            if (maxScale == scaleLimits[1]) {
                scaleIndex = 1;
            } else {
                scaleIndex = 0;
            }
            // Returns to maxScale while keeping the pivot point in place, clamped to the view.
            Matrix target = buildZoomMatrix(maxScale, pivotX, pivotY, true, false);
            animateMatrix(imageMatrix, target, 200);
            // 回弹到窗口
        } else if (this.getScale() < minScale) {
            // Below fit scale the image returns to the fit scale, clamped and so centred where it
            // is smaller than the view.
            scaleIndex = 0;
            float targetScale = scaleLimits[scaleIndex];
            // animate to fit_window
            Matrix target = buildZoomMatrix(targetScale, pivotX, pivotY, true, false);
            animateMatrix(imageMatrix, target, 200);
        } else {
            this.snapToBounds();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change refits and resets any current zoom and drag.
        this.fitImage();
    }

    /**
     * Empty body, so requestLayout calls on this view start no layout pass.
     */
    @Override
    public void requestLayout() {

    }
}
