/*
 * A LinearLayout whose one override, requestLayout, only calls the parent class, so it lays out as
 * a plain LinearLayout.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ViewLinearLayoutEx extends LinearLayout {
	public ViewLinearLayoutEx(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

    // Layout requests are passed on as usual
    @Override
    public void requestLayout() {
        super.requestLayout();
    }
}
