/*
 * Builds the manga update notification (id 101) from a count and names given at construction. When
 * more than one manga updated, the text is a count template; otherwise it names the single manga
 * and, if known, the chapter. The tap opens the HD main screen on page 3 in the formal version.
 * Otherwise it opens the main screen switched to favorites, with the count passed as a string
 * parameter. On Android O and later a high-importance channel is requested.
 */
package cn.elvetro.manga.md.model.notification;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.ui.hd.HDActivityMain;

public class MangaUpdateHandler implements Notifier.SendInterceptor {
   private int count;
   private String mangaName;
   private String chapterName;

   public MangaUpdateHandler(int count, String mangaName, String incName) {
      this.count = count;
      this.mangaName = mangaName;
      this.chapterName = incName;
   }

   @Override
   public boolean handle(Notifier sender) {
      String text = null;
      NotificationData2 data = sender.data;
      String template;
      // A count of 4 formats the count template with 4; a count of 1 or 0 falls through to the
      // single-manga branch.
      if (this.count > 1) {
         template = sender.context.getString(2131690552);
         text = String.format(template, this.count);
         data.text = text;
      } else {
         // An empty manga name returns true early, with no text, intent, title or id filled in.
         if (this.mangaName.equals("")) {
            return true;
         }

         // An empty chapter name selects the name-only template.
         if (this.chapterName.equals("")) {
            text = sender.context.getString(2131690554);
            data.text = String.format(text, this.mangaName);
         } else {
            template = sender.context.getString(2131690553);
            data.text = String.format(template, this.mangaName, this.chapterName);
         }
      }

      Intent intent = new Intent();
      if (VersionType.isFormalVersion()) {
         intent.setClass(sender.context, HDActivityMain.class);
         intent.putExtra("page", 3);
      } else {
         intent.setClass(sender.context, ActivityMain.class);
         intent.putExtra("swtofav", true);
         intent.putExtra("key_from", 10);
         intent.putExtra("key_notification_param", Integer.toString(this.count));
      }

      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The intent is registered under 101 before data.notificationId is set to the same value.
      sender.withIntent(101, intent);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         sender.createChannel(sender.context.getString(2131690527), sender.context.getString(2131690528), NotificationManager.IMPORTANCE_HIGH);
      }

      data.title = sender.context.getString(2131690555);
      data.notificationId = 101;
      data.description = "mangaUpdate";
      return true;
   }
}
