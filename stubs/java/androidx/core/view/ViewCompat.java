/*
 * Stand-in for androidx.core.view.ViewCompat (androidx.core): hands each call to the framework's
 * View.
 */
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static final int SCROLL_AXIS_NONE = 0;
    public static final int SCROLL_AXIS_HORIZONTAL = 1;
    public static final int SCROLL_AXIS_VERTICAL = 2;

    protected ViewCompat() {
    }

    public static boolean canScrollHorizontally(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }
}
