/*
 * Stand-in for androidx.appcompat.widget.ListPopupWindow (androidx.appcompat): the framework
 * android.widget.ListPopupWindow.
 */
package androidx.appcompat.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {
    public ListPopupWindow(Context context) {
        super(context);
    }
}
