/*
 * Builds the download status notification (id 106) from a status code carried in the extra. The
 * handler remembers the last status so that a repeated status 0 is suppressed, and the status
 * picks the text from statusNameIds. Status 2 opens the main screen switched to favorites, other
 * statuses open the downloads list, and the formal version always opens the HD main screen on page
 * 3. On Android O and later it also asks for a notification channel.
 */
package cn.elvetro.manga.md.model.notification;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.download.activity.ActivityMangaDownloads;
import cn.elvetro.manga.ui.hd.HDActivityMain;

public class DownloadHandler implements Notifier.SendInterceptor {
   /**
    * Starts at -1 so the first status is always taken as new. The value lives as long as this
    * handler instance.
    */
   public int lastStatus = -1;
   /**
    * Status codes index this array directly, so codes 0 to 5 are the ones with a text.
    */
   public int[] statusNameIds = new int[]{2131690538, 2131690543, 2131690533, 2131690542, 2131690541, 2131690534};

   @Override
   public boolean handle(Notifier sender) {
      NotificationData2 data = sender.data;
      data.notificationId = 106;
      // The extra's string form must be a decimal integer, such as "2".
      int status = Integer.parseInt(data.extra.toString());
      // Only status 0 is suppressed when repeated; a 3 followed by another 3 is shown again.
      if (status != this.lastStatus) {
         this.lastStatus = status;
      } else if (this.lastStatus == 0) {
         // status 0 repeated: nothing new to show
         return false;
      }

      data.title = sender.context.getString(2131690537);
      data.text = sender.context.getString(this.statusNameIds[this.lastStatus]);
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if (this.lastStatus == 2) {
         intent.setClass(sender.context, VersionType.isFormalVersion() ? HDActivityMain.class : ActivityMain.class);
         intent.putExtra("swtofav", true);
      } else {
         intent.setClass(sender.context, VersionType.isFormalVersion() ? HDActivityMain.class : ActivityMangaDownloads.class);
      }

      if (VersionType.isFormalVersion()) {
         intent.putExtra("page", 3);
         intent.putExtra("page_extra", "1");
      }

      sender.withIntent(data.notificationId, intent);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         sender.createChannel(sender.context.getString(2131690525), sender.context.getString(2131690526), NotificationManager.IMPORTANCE_DEFAULT);
      }

      return true;
   }
}
