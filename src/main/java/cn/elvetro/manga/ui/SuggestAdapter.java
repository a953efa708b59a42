package cn.elvetro.manga.ui;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The keywords shown under the search input.
 */
class SuggestAdapter extends ArrayAdapter<String> {

	SuggestAdapter(ActivitySearch activity, ArrayList items) {
		super(activity, android.R.layout.simple_dropdown_item_1line, items);
	}
}
