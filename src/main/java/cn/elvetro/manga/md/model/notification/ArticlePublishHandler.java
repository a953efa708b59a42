/*
 * Fills notification 109 for an article publish event from values given at construction. Type 1
 * opens the draft article screen for the given uid, and any other type opens the main screen
 * tagged with key_from 11. The supplied text is shown either way, and the method always returns
 * true.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityDraftArticle;
import cn.elvetro.manga.download.activity.ActivityMain;

public class ArticlePublishHandler implements Notifier.SendInterceptor {
   private int uid;
   private int type;
   private String text;

   public ArticlePublishHandler(int uid, int type, String text) {
      this.uid = uid;
      this.type = type;
      this.text = text;
   }

   @Override
   public boolean handle(Notifier sender) {
      NotificationData2 data = sender.data;
      data.notificationId = 109;
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      data.title = sender.context.getString(2131690706);
      // Only type 1 routes to drafts, so type 0 and type 2 both go to the main screen.
      if (this.type == 1) {
         intent.setClass(sender.context, ActivityDraftArticle.class);
         intent.putExtra("uid", this.uid);
         data.text = this.text;
      } else {
         intent.setClass(sender.context, ActivityMain.class);
         intent.putExtra("key_from", 11);
         data.text = this.text;
      }

      sender.withIntent(data.notificationId, intent);
      return true;
   }
}
