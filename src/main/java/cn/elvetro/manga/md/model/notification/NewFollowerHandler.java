/*
 * Shows notification 108 for new followers. It parses the count from the extra and stores it as
 * the badge counter's point count. When new-message notifications are enabled, it fills the texts
 * and opens the user message screen.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityUserMessage;
import app.badge.BadgeCounter;

public class NewFollowerHandler implements Notifier.SendInterceptor {
    public NewFollowerHandler() {
    }

    @Override
    public boolean handle(Notifier sender) {
        NotificationData2 data = sender.data;

        int newFollowerCount;
        try {
            // NotificationFactory.newFollower passes an Integer, whose string form parses back, so
            // 4 becomes "4" and then 4 again. A non-numeric extra returns false before the badge
            // is touched.
            newFollowerCount = Integer.parseInt(data.extra.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        // The count replaces the badge value rather than adding to it, and it is set even when
        // notifications are off.
        BadgeCounter.getInstance().setPointCount(newFollowerCount);
        if(!sender.isNewMessageNotifyEnabled()) {
            return false;
        } else {
            data.notificationId = 108;
            data.description = "newFollower";
            data.title = sender.context.getString(2131690522);
            data.text = sender.context.getString(2131690521, newFollowerCount);
            Intent intent = new Intent(sender.context, ActivityUserMessage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sender.withIntent(data.notificationId, intent);
            return true;
        }
    }
}
