package cn.elvetro.manga.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Follows the text of a search box. On the search screen an emptied box clears the results; on
 * the search tab typed text (not text the tab fills in itself) goes to the autocomplete list.
 */
class SearchTextWatcher implements TextWatcher {
	final ActivitySearch activity;
	final ActivitySearch2 activity2;

	SearchTextWatcher(ActivitySearch activity) {
		this.activity = activity;
		this.activity2 = null;
	}

	SearchTextWatcher(ActivitySearch2 activity2) {
		this.activity = null;
		this.activity2 = activity2;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity != null) {
			if (s.length() == 0) {
				activity.suggestLoader.search("");
			}
		} else if (activity2.ignoreTextChange) {
			activity2.autoCompleteView.setString(s.toString());
		}
	}
}
