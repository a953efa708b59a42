package cn.elvetro.manga.ui;

import android.view.View;

/**
 * The sort button of the manga list: opens the sort dropdown, or closes it when open.
 */
class FilterClickListener implements View.OnClickListener {
	final ActivityMangaList activity;

	FilterClickListener(ActivityMangaList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.dropdownList.isPopShown()) {
			activity.dropdownList.hide();
		} else {
			activity.dropdownList.show();
		}
	}
}
