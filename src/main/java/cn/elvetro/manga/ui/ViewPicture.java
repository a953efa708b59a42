/*
 * An image view that shows a cropped region of a page bitmap and scrolls it vertically by
 * animating the source rectangle. showCrop cuts the region out, sets it as the bitmap and decides
 * where it is drawn: in landscape views it centres the picture and limits upscaling, otherwise the
 * base class's updateSrcRect places it. The scroll methods read getSrcRect, where a negative top
 * means the picture extends above the view and a bottom beyond the view height means it extends
 * below, build a target rectangle and hand both to RectAnimator, returning whether an animation
 * started. isTopEdge and isBottomEdge test the rectangle's edges against a given position within 2
 * pixels.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

public class ViewPicture extends ImageViewEx {
    private RectAnimator scroller = new RectAnimator(this);

    public ViewPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void showCrop(Bitmap source, Rect crop, int viewWidth, int viewHeight) {
        // Rect right and bottom are exclusive, so width is right minus left; the crop must lie
        // inside the source or createBitmap throws.
        Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.right - crop.left, crop.bottom - crop.top, null, true);
        if (cropped != null) {
            setBitmap(cropped);
            // Once laid out, the real view size replaces the passed size; the arguments only
            // matter before layout.
            if (getWidth() > 0)
                viewWidth = getWidth();
            if (getHeight() > 0)
                viewHeight = getHeight();
            int bitmapWidth = cropped.getWidth();
            int bitmapHeight = cropped.getHeight();
            // Any zero size skips placement and invalidation, though the cropped bitmap is already
            // set.
            if ((viewWidth != 0) && (viewHeight != 0) && (bitmapWidth != 0) && (bitmapHeight != 0)) {
                if (viewWidth >= viewHeight) {
                    // Fits the view width: a 1200x800 view and a 600x1000 bitmap give a height of
                    // 2000.
                    int drawHeight = viewWidth * bitmapHeight / bitmapWidth;
                    int drawWidth;
                    // limit upscaling to 1.44x
                    if ((float) viewWidth / bitmapWidth > 1.44F) {
                        drawWidth = (int) (bitmapWidth * 1.44F);
                        drawHeight = (int) (bitmapHeight * 1.44F);
                    } else {
                        drawWidth = viewWidth;
                    }
                    // slightly too tall: fit to the view height instead
                    if (drawHeight > viewHeight && drawHeight < viewHeight * 1.2F) {
                        drawWidth = bitmapWidth * viewHeight / bitmapHeight;
                        drawHeight = viewHeight;
                    }
                    Rect target = new Rect();
                    target.left = (viewWidth - drawWidth) / 2;
                    // A picture taller than the view starts at the top so scrolling begins at its
                    // start; a shorter one is centred vertically.
                    target.top = drawHeight > viewHeight ? 0 : (viewHeight - drawHeight) / 2;
                    target.right = target.left + drawWidth;
                    target.bottom = drawHeight + target.top;
                    setSrcRect(target);
                } else {
                    updateSrcRect(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
                }
                invalidate();
            }
        }
    }

    public final boolean scrollPageUp(int offset) {
        boolean moved;
        if (getBitmap() == null) {
            moved = false;
        } else {
            int height = getHeight();
            Rect current = getSrcRect();
            if (current.top >= 0) {
                moved = false;
            } else {
                Rect target = new Rect(current);
                target.top -= offset;
                // Moves down by three quarters of a view height less offset, stopping at 0: height
                // 1000, top -2000 and offset 100 give -1350.
                target.top = Math.min(0, (int) (target.top + height * 0.75D));
                // If less than 30% of a view height would remain above, it snaps to the top.
                if (-target.top < (int) (0.3D * height))
                    target.top = 0;
                target.bottom = (target.top + current.height());
                // An offset larger than three quarters of the height would move the wrong way, so
                // nothing is animated.
                if (current.top > target.top) {
                    moved = false;
                } else {
                    // 400 ms per full view height of travel: 650 px in a 1000 px view takes 260
                    // ms.
                    int duration = 400 * Math.abs(target.top - current.top) / getHeight();
                    this.scroller.start(current, target, duration);
                    moved = true;
                }
            }
        }
        return moved;
    }

    public final boolean isBottomEdge(int bottom) {
        boolean atEdge = false;
        if (Math.abs(getSrcRect().bottom - bottom) <= 2)
            atEdge = true;
        return atEdge;
    }

    public final boolean scrollPageDown() {
        boolean moved = false;
        if (getBitmap() == null)
            return moved;
        int height = getHeight();
        Rect current = getSrcRect();
        // Only when part of the picture lies below the view.
        if (current.bottom > height) {
            Rect target = new Rect(current);
            // Height 1000 and bottom 3000 give 2250; a bottom of 1200 gives max(1000, 450) = 1000.
            target.bottom = Math.max(height, (int) (target.bottom - height * 0.75D));
            // If less than 30% of a view height would remain below, the bottom is aligned with the
            // view instead.
            if (target.bottom - height < (int) (0.3D * height))
                target.bottom = height;
            target.top = (target.bottom - current.height());
            moved = true;
            int duration = 400 * Math.abs(target.bottom - current.bottom) / getHeight();
            this.scroller.start(current, target, duration);
        }
        return moved;
    }

    public final boolean isTopEdge(int top) {
        boolean atEdge = false;
        // The absolute top is the distance scrolled down, compared with the given value.
        if (Math.abs(Math.abs(getSrcRect().top) - top) <= 2)
            atEdge = true;
        return atEdge;
    }

    public final void stopScroll() {
        this.scroller.stop();
    }

    public final boolean scrollToBottom() {
        boolean moved;
        if (getBitmap() == null) {
            moved = false;
        } else {
            int height = getHeight();
            Rect current = getSrcRect();
            if (current.bottom <= height) {
                moved = false;
            } else {
                Rect target = new Rect(current);
                // Aligns the picture's bottom with the view's bottom in one animation.
                target.bottom = height;
                target.top = (target.bottom - current.height());
                int duration = 400 * Math.abs(target.bottom - current.bottom) / getHeight();
                this.scroller.start(current, target, duration);
                moved = true;
            }
        }
        return moved;
    }

    public final boolean scrollToTop() {
        boolean moved;
        if (getBitmap() == null) {
            moved = false;
        } else {
            int height = getHeight();
            Rect current = getSrcRect();
            if (current.top >= 0) {
                moved = false;
            } else {
                Rect target = new Rect(current);
                // Moves three quarters of a view height toward the top, snapping to 0 under 30%,
                // the same steps as scrollPageUp with offset 0.
                target.top = Math.min(0, (int) (target.top + height * 0.75D));
                if (-target.top < (int) (0.3D * height))
                    target.top = 0;
                target.bottom = (target.top + current.height());
                int duration = 400 * Math.abs(target.top - current.top) / getHeight();
                this.scroller.start(current, target, duration);
                moved = true;
            }
        }
        return moved;
    }
}
