package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One of the three page views (previous, current, next) of a switchable reader view; the page's
 * slot is kept in the view's tag.
 */
public abstract class BukaSubViewInSwitcher extends FrameLayout {

    public BukaSubViewInSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void init();

    /**
     * -1: the slot holds no page.
     */
    public abstract void setPageNumber(int pageNumber);

    public abstract void setImage(Bitmap bitmap, Rect imageBoundsOffset);

    public abstract boolean hasImage();

    public abstract Bitmap getBitmap();

    public abstract Rect getImageRect();

    /**
     * The page lies beyond the chapter: past its end when lastPage, else before its start.
     */
    public abstract void setLastPage(boolean lastPage);

    public abstract void setDoubleTapToEnlarge(boolean enabled);

    /**
     * Scrolls the page to its next part; false when the page's end is already shown.
     */
    public abstract boolean scrollToNextPart();

    public abstract boolean scrollToPreviousPart();

    public abstract void reset();

    public abstract void clear();
}
