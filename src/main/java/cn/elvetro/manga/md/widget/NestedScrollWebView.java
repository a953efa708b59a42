/*
 * Makes a WebView a nested-scrolling child so that a nested-scrolling parent can take vertical
 * drags before and after the page scrolls. The NestedScrollingChild methods all pass through to a
 * NestedScrollingChildHelper. onTouchEvent turns each move into a delta and offers it to the
 * parent with dispatchNestedPreScroll. It then works out how much the WebView's own scrollY can
 * take, reports the rest with dispatchNestedScroll, and hands the move to WebView only when the
 * parent neither consumed anything nor moved the view.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 *  a simple nested scroll WebView
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    /**
     * The y of the previous event, corrected by how far the view has shifted in the window during
     * the gesture.
     */
    private int lastMotionY;

    /**
     * The helper writes the view's window shift into index 1; scrollConsumed receives the parent's
     * consumed dy at index 1. Both arrays are reused on every move.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Total window shift since ACTION_DOWN. It is applied to the copied event so WebView sees
     * coordinates as if the view had stayed put.
     */
    private int nestedYOffset;

    private NestedScrollingChildHelper childHelper;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        childHelper = new NestedScrollingChildHelper(this);
        // Must come after the helper is created, because this call is delegated to it.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX,velocityY,consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }


    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The offsets are applied to a copy so the caller's event is left unchanged.
        MotionEvent vtev = MotionEvent.obtain(event);

        int action = MotionEventCompat.getActionMasked(event);

        boolean  ret = false;

        if (action == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }
        int y = (int) event.getY();
        vtev.offsetLocation(0, nestedYOffset);

        // Actions not listed, such as ACTION_POINTER_UP, never reach WebView and return false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                ret=  super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: for example, lastMotionY 500 and y 470 give
                // deltaY 30.
                int deltaY = lastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // If the parent consumes 20 of those 30, only 10 remain for the page.
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                int scrollY = getScrollY();
                int oldY = scrollY;
                // Only the top edge is clamped. With scrollY 5 and deltaY -15, newScrollY is 0, so
                // -5 is consumed and -10 is reported to the parent as unconsumed.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                lastMotionY = y - scrollOffset[1];

                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastMotionY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                // WebView gets the move only when the parent took nothing and the view did not
                // shift, so the two never scroll for the same event.
                if (scrollConsumed[1] == 0 && scrollOffset[1] == 0) {
                    ret=super.onTouchEvent(vtev);
                    vtev.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // Up, a second pointer going down and cancel all end the nested scroll before
                // WebView handles the event.
                stopNestedScroll();
                ret= super.onTouchEvent(vtev);
                break;
        }
        return ret;
    }
}
