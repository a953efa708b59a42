package cn.elvetro.manga.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * The enter key searches the text in the input.
 */
class SearchKeyListener implements View.OnKeyListener {
	final ActivitySearch activity;

	SearchKeyListener(ActivitySearch activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP) {
			return false;
		}
		activity.suggestLoader.search(activity.searchInput.getText().toString().trim());
		return true;
	}
}
