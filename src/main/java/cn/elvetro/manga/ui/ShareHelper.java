package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares a saved picture through the system share sheet.
 */
class ShareHelper {
	final Activity activity;

	ShareHelper(Activity activity) {
		this.activity = activity;
	}

	final void shareImage(String filePath) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_chooser_title)));
	}
}
