package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Searches the text in the input.
 */
class SearchButtonListener implements View.OnClickListener {
	final ActivitySearch activity;

	SearchButtonListener(ActivitySearch activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.suggestLoader.search(activity.searchInput.getText().toString().trim());
	}
}
