/*
 * Fills notification 107 for a game update from constructor values and opens the app screen for
 * that app id. It always returns true.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.ui.ActivityApp;

public class GameUpdateHandler implements Notifier.SendInterceptor {
   private int appId;
   private int updateCount;
   private String appName;

   public GameUpdateHandler(int appId, int updateCount, String appName) {
      this.appId = appId;
      this.updateCount = updateCount;
      this.appName = appName;
   }

   @Override
   public boolean handle(Notifier sender) {
      NotificationData2 data = sender.data;
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.setClass(sender.context, ActivityApp.class);
      intent.putExtra("appid", this.appId);
      data.notificationId = 107;
      data.title = sender.context.getString(2131690551);
      // The update count is passed as a string, so the template receives "4" rather than the
      // number 4.
      data.text = sender.context.getString(2131690550, this.appName, String.valueOf(this.updateCount));
      sender.withIntent(data.notificationId, intent);
      return true;
   }
}
