package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * "Recommend to friends" of the more tab: offers the app's name to the system share sheet.
 */
class ShareDialog {

	/**
	 * The flag is not used by this share.
	 */
	void show(Activity activity, boolean flag) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
	}
}
