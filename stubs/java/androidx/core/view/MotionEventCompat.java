/*
 * Stand-in for androidx.core.view.MotionEventCompat (androidx.core): hands the call to the
 * framework's MotionEvent.
 */
package androidx.core.view;

import android.view.MotionEvent;

public final class MotionEventCompat {
    private MotionEventCompat() {
    }

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
