package cn.elvetro.manga.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the entry tapped in the "More" list: local files, downloads, user, settings, feedback,
 * recommended apps and about, in the list's order.
 */
class MoreItemClickListener implements AdapterView.OnItemClickListener {
	static final Class<?>[] TARGETS = {
			ActivityLocalMangaDir.class,
			ActivityDownload.class,
			ActivityUserInfo.class,
			ActivitySetting.class,
			ActivityFeedbackCenter.class,
			ActivityExchangeAppList.class,
			ActivityBukaInfo2.class
	};

	final ActivityMore activity;

	MoreItemClickListener(ActivityMore activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.startActivity(new Intent(activity, TARGETS[position]));
	}
}
