package cn.elvetro.manga.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Selects the tab of a touched sub tab button when the touch ends on it; the button's id is its
 * tab index.
 */
class TabTouchListener2 implements View.OnTouchListener {
	final ViewAnimTabHost tabHost;

	TabTouchListener2(ViewAnimTabHost tabHost) {
		this.tabHost = tabHost;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tabHost.selectTab(v.getId(), true);
		}
		return false;
	}
}
