/*
 * Fills notification 112 about expiring monthly tickets, formatting the ticket count and days from
 * the constructor into the text, and opens the main screen. It always returns true.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityMain;

public class MonthlyTicketHandler implements Notifier.SendInterceptor {
   private int ticketCount;
   private int days;

   public MonthlyTicketHandler(int ticketCount, int days) {
      this.ticketCount = ticketCount;
      this.days = days;
   }

   @Override
   public boolean handle(Notifier sender) {
      NotificationData2 data = sender.data;
      data.notificationId = 112;
      data.title = sender.context.getString(2131690417);
      // The two ints are boxed as format arguments in this order: tickets first, then days.
      data.text = sender.context.getString(2131690416, this.ticketCount, this.days);
      Intent intent = new Intent(sender.context, ActivityMain.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      sender.withIntent(data.notificationId, intent);
      return true;
   }
}
