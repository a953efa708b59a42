/*
 * Opens a share dialog built from intent extras and closes itself when the dialog is dismissed.
 * start packs the share way, title, text, image URL and link into extras and launches without
 * animation. onCreate passes them to ShareDialog, and the dismiss listener finishes the activity.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.ui.BukaBaseActivity;

public class ActivityShare extends BukaBaseActivity {
	public static void start(Context context, int way, String title, String text, String imageUrl, String url) {
		Bundle bundle = new Bundle();
		bundle.putInt("way", way);
		bundle.putString("title", title);
		bundle.putString("text", text);
		bundle.putString("image", imageUrl);
		bundle.putString("url", url);
		Intent intent = new Intent(context, ActivityShare.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
	
	private class ShareDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Finishing on dismiss means no blank activity is left behind once the dialog closes.
			finish();
		}
	};
	
	private int shareWay;
	private String shareTitle;
	private String shareText;
	private String shareImage;
	private String shareUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the fields keep Java defaults, so shareWay is 0 and the strings are null
		// rather than the "" fallbacks used below.
		if (extras != null) {
			shareWay = extras.getInt("way", 0);
			shareTitle = extras.getString("title", "");
			shareText = extras.getString("text", "");
			shareImage = extras.getString("image", "");
			shareUrl = extras.getString("url", "");
		}
		
		ShareDialog dialog = new ShareDialog(activityContext, shareWay, 59, "");
		dialog.setShareData(shareTitle, shareText, shareUrl, shareImage);
		dialog.show();
		// The listener is attached after show, but it still fires on any later dismissal.
		dialog.setOnDismissListener(new ShareDismissListener());
	}

}
