package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Checks the login fields each time one of them loses focus.
 */
class FocusChangeListener implements View.OnFocusChangeListener {
	final ActivityLogin activity;

	FocusChangeListener(ActivityLogin activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			activity.validateInput();
		}
	}
}
