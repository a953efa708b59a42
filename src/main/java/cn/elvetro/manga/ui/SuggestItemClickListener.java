package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Searches the suggestion that was picked.
 */
class SuggestItemClickListener implements AdapterView.OnItemClickListener {
	final ActivitySearch activity;

	SuggestItemClickListener(ActivitySearch activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.suggestLoader.search(parent.getItemAtPosition(position).toString());
	}
}
