/*
 * Handles two kinds of comment reply push, chosen by the constructor flag. Each kind checks the
 * "time" extra against its own preference key to drop repeats and adds the pushed count to its own
 * badge counter. When the new total is nonzero and new-message notifications are enabled, it fills
 * the title, the text and a tap intent to the user message screen. The flag also selects the
 * notification id (103 or 102) and the string resources.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.elvetro.manga.download.activity.ActivityUserMessage;
import cn.elvetro.manga.md.model.json.JsonMap;
import app.badge.BadgeCounter;

public class CommentReplyHandler implements Notifier.SendInterceptor {
   /**
    * True selects id 103, the book count and the "lastsubcommentreplytipstimeint" key. False
    * selects id 102, the ticket count and "lastreplytipstimeint". NotificationFactory.commentReply
    * passes false and commentSubReply passes true.
    */
   private boolean isCommentReply;

   public CommentReplyHandler(boolean isCommentReply) {
      this.isCommentReply = isCommentReply;
   }

   @Override
   public boolean handle(Notifier sender) {
      boolean isValidMessage = false;
      NotificationData2 data = sender.data;
      JsonMap extra = NotificationData2.toParams(data.extra);
      int time = extra.getInt("time", 0);
      if (this.isCommentReply) {
         int saveLastTips = PreferenceManager.getDefaultSharedPreferences(sender.context).getInt("lastsubcommentreplytipstimeint", 0);
         // Only a time different from the saved one is accepted and saved. A repeat, or a time of
         // 0 against the default 0, leaves isValidMessage false.
         if (saveLastTips != time) {
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(sender.context.getApplicationContext());
            SharedPreferences.Editor editor = setting.edit();
            editor.putInt("lastsubcommentreplytipstimeint", time);
            // If the commit fails, the message is dropped as well.
            isValidMessage = editor.commit();
         }
      } else {
         int saveLastTips = PreferenceManager.getDefaultSharedPreferences(sender.context).getInt("lastreplytipstimeint", 0);
         if (saveLastTips != time) {
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(sender.context.getApplicationContext());
            SharedPreferences.Editor editor = setting.edit();
            editor.putInt("lastreplytipstimeint", time);
            isValidMessage = editor.commit();
         }
      }

      if (!isValidMessage) {
         return false;
      } else {
         int currentCount = 0;
         if (this.isCommentReply) {
            data.notificationId = 103;
            data.description = "commentReply";
            int originalCount = BadgeCounter.getInstance().getBookCount();
            int increaseCount = extra.getInt("count", 0);
            // Badge totals are stored even when no notification follows. For example, 2 existing
            // plus 3 pushed stores 5, and the text shows 5.
            currentCount = originalCount + increaseCount;
            BadgeCounter.getInstance().setBookCount(sender.context, currentCount);
         } else {
            data.notificationId = 102;
            data.description = "commentSubReply";
            int originalCount = BadgeCounter.getInstance().getTicketCount();
            int increaseCount = extra.getInt("count", 0);
            currentCount = originalCount + increaseCount;
            BadgeCounter.getInstance().setTicketCount(sender.context, currentCount);
         }

         // A total of 0, such as an existing 0 plus a pushed 0, returns false after the time key
         // and badge have already been written.
         if (currentCount != 0 && sender.isNewMessageNotifyEnabled()) {
            if (TextUtils.isEmpty(data.title)) {
               data.title = sender.context.getString(this.isCommentReply ? 2131690549 : 2131690545);
            }

            if (TextUtils.isEmpty(data.text)) {
               data.text = sender.context.getString(this.isCommentReply ? 2131690548 : 2131690544, Integer.valueOf(currentCount));
            }

            Intent intent = new Intent();
            intent.setClass(sender.context, ActivityUserMessage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sender.withIntent(data.notificationId, intent);
            return true;
         } else {
            return false;
         }
      }
   }
}
