// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, an AAR): turns the
// refreshable view's touch overscroll into a pull from its start or its end.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {
    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            boolean isTouchEvent) {
        if (!isTouchEvent) {
            return;
        }
        int delta = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL
                ? deltaX : deltaY;
        if (delta < 0) {
            view.onPulled(true);
        } else if (delta > 0) {
            view.onPulled(false);
        }
    }
}
