/*
 * Interceptor for VIP-time notifications that replaces the title and text with the app name and a
 * localized message, fixes the ID at 111 and attaches an intent to the VIP screen. It returns
 * true, so Notifier.send goes on to post the notification.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.ui.R;

public class VipNotificationHandler implements Notifier.SendInterceptor {
        @Override
        public boolean handle(Notifier notifier) {
            NotificationData2 data = notifier.getData();
            data.title = notifier.context.getString(R.string.app_name);
            // data.extra must be an integer in text form; if it is null or not a number, this
            // throws before anything is posted.
            data.text = notifier.context.getString(R.string.message_got_vip_time, Integer.parseInt(data.extra.toString()));
            data.notificationId = 111;
            Intent mainIntent = new Intent(notifier.context, ActivityVip.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is attached here, before send checks it, so the posted notification opens
            // the VIP screen.
            notifier.withIntent(data.notificationId, mainIntent);
            return true;
        }
}
