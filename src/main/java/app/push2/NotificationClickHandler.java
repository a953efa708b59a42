/*
 * Handles taps on push notifications with a custom action: the message's custom payload becomes
 * the extra of a new NotificationData2, IntentActionHandler fills a Notifier from it, and the
 * Notifier's PendingIntent, if any, is fired.
 */
package app.push2;

import android.app.PendingIntent;
import android.content.Context;

import cn.elvetro.manga.md.model.notification.IntentActionHandler;
import cn.elvetro.manga.md.model.notification.NotificationData2;
import cn.elvetro.manga.md.model.notification.Notifier;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class NotificationClickHandler extends UmengNotificationClickHandler {
    @Override
    public void dealWithCustomAction(final Context context, UMessage msg) {
        NotificationData2 data = new NotificationData2();
        data.extra = msg.custom;

        Notifier mNotifier = new Notifier(context, data);
        IntentActionHandler handler = new IntentActionHandler();
        handler.handle(mNotifier);

        PendingIntent intent = mNotifier.getPendingIntent();
        if (intent != null) {
            try {
                // If the intent was cancelled the exception is swallowed, so the tap does nothing.
                intent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }
}
