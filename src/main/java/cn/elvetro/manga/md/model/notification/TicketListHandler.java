/*
 * Handles the comic show ticket event. It sets the badge counter's ticket tips flag to 1, builds
 * notification 105 with the extra's string form in its text, and opens the ticket list screen. It
 * always returns true.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityUserComicShowTicketList;
import app.badge.BadgeCounter;

public class TicketListHandler implements Notifier.SendInterceptor {
    public TicketListHandler() {
    }

    @Override
    public boolean handle(Notifier sender) {
        // The flag is set before anything else, so it is raised on every call.
        BadgeCounter.getInstance().setTicketTipsFlag(sender.context, 1);
        NotificationData2 data = sender.data;
        data.title = sender.context.getString(2131690532);
        data.text = sender.context.getString(2131690531, data.extra.toString());
        data.notificationId = 105;
        Intent intent = new Intent();
        intent.setClass(sender.context, ActivityUserComicShowTicketList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sender.withIntent(data.notificationId, intent);
        return true;
    }
}
