/*
 * Turns an article-message push into a notification. It reads the title and count from the extra,
 * fills notification 110 and its texts, and points the tap at the user message screen. It returns
 * false at once when new-message notifications are off.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityUserMessage;
import cn.elvetro.manga.md.model.json.JsonMap;

public class ArticleMessageHandler implements Notifier.SendInterceptor {
   @Override
   public boolean handle(Notifier sender) {
      if (!sender.isNewMessageNotifyEnabled()) {
         return false;
      } else {
         NotificationData2 data = sender.data;
         // NotificationSender.NotificationFactory.articleMessage stores "count" and "title" in a
         // JsonMap extra, which toParams reads back here.
         JsonMap extra = NotificationData2.toParams(data.extra);
         String title = extra.getString("title", (String)null);
         int count = extra.getInt("count", 0);
         data.notificationId = 110;
         data.description = "articleMsg";
         data.title = sender.context.getString(2131690519);
         // Without a title the count-only template is used, so a push with count 3 and no title
         // shows only the number 3.
         if (title != null) {
            data.text = sender.context.getString(2131690518, title, Integer.valueOf(count));
         } else {
            data.text = sender.context.getString(2131690520, Integer.valueOf(count));
         }

         Intent intent = new Intent(sender.context, ActivityUserMessage.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         sender.withIntent(data.notificationId, intent);
         return true;
      }
   }
}
