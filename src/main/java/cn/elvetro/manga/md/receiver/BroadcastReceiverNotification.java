/*
 * Handles taps on the app's own notifications, which are recognised by a fixed action string. For
 * the _type_intent type, it opens the app's launcher activity with the carried intent stacked
 * above it. When a non-empty _report extra is present, it sends a ClickNotificationEvent with the
 * notification's ids.
 */
package cn.elvetro.manga.md.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.stat.event.ClickNotificationEvent;

public class BroadcastReceiverNotification extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.elvetro.manga.ui.Intent.ACTION_NOTIFICATION".equals(intent.getAction())) {
			String type = intent.getStringExtra("_type");
			if (type!=null && type.equals("_type_intent")) {
				Intent bootIntent =context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				Intent tmpIntent = intent.getParcelableExtra("_intent");
				if (bootIntent!=null) {
					bootIntent.setPackage(null);
					// NEW_TASK is required because a receiver's context is not an activity.
					bootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				
				if (tmpIntent!=null) {
					// setFlags replaces any flags the carried intent already had.
					tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				
				if (bootIntent!=null && tmpIntent!=null) {
					// startActivities puts bootIntent at the bottom of the stack and tmpIntent on
					// top, so going back from the target lands on the launcher screen.
					context.startActivities(new Intent[]{bootIntent, tmpIntent});
				} else if(bootIntent!=null) {
					context.startActivity(bootIntent);
				} else if (tmpIntent!=null) {
					context.startActivity(tmpIntent);
				}
			}
			
			String report = intent.getStringExtra("_report");
			// A missing int extra reads as 0.
			int notifyId = intent.getIntExtra("_notify_id", 0);
			int plt = intent.getIntExtra("_plt", 0);
			int mangaId = intent.getIntExtra("_mid", 0);
			int chapterId = intent.getIntExtra("_cid", 0);
			int ctrlType = intent.getIntExtra("_ctrl_type", 0);
			String ctrlParam = intent.getStringExtra("_ctrl_param");
			if (!TextUtils.isEmpty(report)) {
				new ClickNotificationEvent(report, notifyId, plt, mangaId, chapterId, ctrlType, ctrlParam).send();
			}
		}
	}
}
