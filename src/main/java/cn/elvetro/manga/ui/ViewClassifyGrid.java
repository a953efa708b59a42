/*
 * A GridView that measures to the height of all its rows instead of a bounded height.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ViewClassifyGrid extends GridView {
	public ViewClassifyGrid(Context context, AttributeSet attriselset) {
		super(context, attriselset);
	}
	
	public ViewClassifyGrid(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
	}
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets GridView measure every row; the shift keeps
        // the size clear of the top two bits, which MeasureSpec uses for the mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
