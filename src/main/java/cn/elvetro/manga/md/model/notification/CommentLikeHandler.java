/*
 * Handles a comment-like push. It drops a message whose "time" equals the last one saved under
 * "lastLikeTipsTime" and adds the pushed count to the badge counter's coupon count. When
 * new-message notifications are enabled, it builds notification 104, which opens the user message
 * screen.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.elvetro.manga.download.activity.ActivityUserMessage;
import cn.elvetro.manga.md.model.json.JsonMap;
import app.badge.BadgeCounter;

public class CommentLikeHandler implements Notifier.SendInterceptor {
   @Override
   public boolean handle(Notifier sender) {
      NotificationData2 data = sender.data;
      JsonMap extra = NotificationData2.toParams(data.extra);
      int time = extra.getInt("time", 0);
      boolean isValidMessage = false;
      int saveLastTips = PreferenceManager.getDefaultSharedPreferences(sender.context).getInt("lastLikeTipsTime", 0);
      // Repeats are detected by time. With nothing saved yet the stored value is 0, so a message
      // whose time is 0 or missing is dropped as a repeat.
      if (saveLastTips == time) {
         isValidMessage = false;
      } else {
         SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(sender.context.getApplicationContext());
         SharedPreferences.Editor editor = setting.edit();
         editor.putInt("lastLikeTipsTime", time);
         // The message counts as valid only if the new time was committed; a failed commit drops
         // it.
         isValidMessage = editor.commit();
      }

      if (!isValidMessage) {
         return false;
      } else {
         int originalCouponCount = BadgeCounter.getInstance().getCouponCount();
         int increaseCount = extra.getInt("count", 0);
         // The badge is raised before the notify-enabled check, so it grows even with
         // notifications off. For example, a coupon count of 3 plus a pushed count of 2 stores 5,
         // and the text then shows 5.
         int currentCount = originalCouponCount + increaseCount;
         BadgeCounter.getInstance().setCouponCount(sender.context, currentCount);
         if (!sender.isNewMessageNotifyEnabled()) {
            return false;
         } else {
            data.notificationId = 104;
            data.description = "commentLike";
            if (TextUtils.isEmpty(data.title)) {
               data.title = sender.context.getString(2131690540);
            }

            // Only an empty text is replaced, so text already set on the data is kept.
            if (TextUtils.isEmpty(data.text)) {
               data.text = sender.context.getString(2131690539, Integer.valueOf(currentCount));
            }

            Intent intent = new Intent();
            intent.setClass(sender.context, ActivityUserMessage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sender.withIntent(data.notificationId, intent);
            return true;
         }
      }
   }
}
