package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Clears the input and the search, as the list's action 2 does.
 */
class ClearButtonListener implements View.OnClickListener {
	final ActivitySearch activity;

	ClearButtonListener(ActivitySearch activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRetry(2);
	}
}
