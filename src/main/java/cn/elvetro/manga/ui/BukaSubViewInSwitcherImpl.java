package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import cn.elvetro.common.widget.BukaImageSwitcher;

/**
 * Page view of a switchable reader view: shows a page's image, or its number while it loads, or
 * that there is no chapter before or after. Gestures of the switcher go to the image view that
 * getChildImageOperateEvent names.
 */
public abstract class BukaSubViewInSwitcherImpl extends BukaSubViewInSwitcher implements
        BukaImageSwitcher.GestureTarget {

    public BukaSubViewInSwitcherImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the child views of the inflated layout.
     */
    public abstract void initViews();

    public abstract void showImage(Bitmap bitmap, Rect imageBoundsOffset);

    /**
     * chapterIndex below 0 shows no number.
     */
    public abstract void showLoading(int chapterIndex);

    public abstract void showNoChapter(boolean prev);

    public abstract boolean isImageVisible();

    public abstract boolean scrollToBottomEdge();

    public abstract boolean scrollToTopEdge();

    public BukaImageSwitcher.GestureTarget getChildImageOperateEvent() {
        return null;
    }

    @Override
    public void init() {
        initViews();
    }

    @Override
    public void setPageNumber(int pageNumber) {
        showLoading(pageNumber);
    }

    @Override
    public void setImage(Bitmap bitmap, Rect imageBoundsOffset) {
        showImage(bitmap, imageBoundsOffset);
    }

    @Override
    public boolean hasImage() {
        return isImageVisible();
    }

    @Override
    public void setLastPage(boolean lastPage) {
        showNoChapter(!lastPage);
    }

    @Override
    public boolean scrollToNextPart() {
        return scrollToBottomEdge();
    }

    @Override
    public boolean scrollToPreviousPart() {
        return scrollToTopEdge();
    }

    @Override
    public void clear() {
        reset();
    }

    @Override
    public boolean onDragStart(float x, float y) {
        BukaImageSwitcher.GestureTarget target = getChildImageOperateEvent();
        return target != null && target.onDragStart(x, y);
    }

    @Override
    public boolean onDragMove(float x, float y) {
        BukaImageSwitcher.GestureTarget target = getChildImageOperateEvent();
        return target != null && target.onDragMove(x, y);
    }

    @Override
    public void onTouchUp() {
        BukaImageSwitcher.GestureTarget target = getChildImageOperateEvent();
        if (target != null) {
            target.onTouchUp();
        }
    }

    @Override
    public boolean onDoubleTapAt(float x, float y) {
        BukaImageSwitcher.GestureTarget target = getChildImageOperateEvent();
        return target != null && target.onDoubleTapAt(x, y);
    }

    @Override
    public void onPressAt(float x, float y) {
        BukaImageSwitcher.GestureTarget target = getChildImageOperateEvent();
        if (target != null) {
            target.onPressAt(x, y);
        }
    }

    @Override
    public boolean onScrollAt(float distanceX, float distanceY, float totalDx, float totalDy) {
        BukaImageSwitcher.GestureTarget target = getChildImageOperateEvent();
        return target != null && target.onScrollAt(distanceX, distanceY, totalDx, totalDy);
    }

    @Override
    public boolean onFlingAt(float velocityX, float velocityY) {
        BukaImageSwitcher.GestureTarget target = getChildImageOperateEvent();
        return target != null && target.onFlingAt(velocityX, velocityY);
    }
}
