/*
 * Stand-in for androidx.constraintlayout.widget.ConstraintLayout (androidx.constraintlayout, an AAR
 * that no reachable registry serves). Solves no constraints: its children are placed as in a
 * FrameLayout, by their layout_gravity and margins.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
