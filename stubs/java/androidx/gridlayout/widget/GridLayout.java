/*
 * Stand-in for androidx.gridlayout.widget.GridLayout (androidx.gridlayout, an AAR that no reachable
 * registry serves): the framework's android.widget.GridLayout, with its Spec, spec() and
 * LayoutParams.
 */
package androidx.gridlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {
    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
