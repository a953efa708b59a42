package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reader view that turns whole pages with a vertical fling: an upward fling goes forward, a
 * downward one back; reverse swaps the two.
 */
public class FlippableImageViewInBuka extends SwitchableImageViewInBuka {

	private boolean reverse = false;

	public FlippableImageViewInBuka(Context context, boolean reverse) {
		super(context);
		this.reverse = reverse;
	}

	@Override
	public int type() {
		return 4;
	}

	@Override
	protected int getChildrenResourceId() {
		return R.layout.layout_img_viewswitcher_in_flip;
	}

	@Override
	public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityY) <= Math.abs(velocityX))
			return false;
		if ((velocityY < 0) != reverse) {
			show();
		} else {
			refresh();
		}
		return true;
	}
}
