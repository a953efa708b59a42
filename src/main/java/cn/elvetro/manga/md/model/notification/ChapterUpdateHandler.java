/*
 * Records a chapter update for a locally listed manga. Then, if the "updateNotify" preference
 * allows it, it builds notification 113, which opens that manga's detail page. The values come
 * from the extra map, and local storage must open and accept the update first, otherwise nothing
 * is shown. A title and text set by the push are kept; only empty ones are filled.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.json.JsonMap;

import app.util.BukaUtils;

public class ChapterUpdateHandler implements Notifier.SendInterceptor {
   @Override
   public boolean handle(Notifier sender) {
      MangaLocalList mangaLocal = new MangaLocalList();
      // Returning false here skips both the record update and the notification.
      if (!mangaLocal.open(sender.context)) {
         return false;
      } else {
         NotificationData2 data = sender.data;
         JsonMap extra = NotificationData2.toParams(data.extra);
         int mangaId = extra.getInt("mid", 0);
         String mangaName = extra.getString("mname", "");
         int lastUpdateFuncId = extra.getInt("last_cid", 0);
         String lastUpdateFuncName = extra.getString("last_cname", "");
         String lastUpdateTime = extra.getString("last_time", "");
         // The stored update happens before the preference check, so the local record is refreshed
         // even when the user has turned update notices off.
         boolean updateOk = mangaLocal.updateLastUpdate(mangaId, lastUpdateFuncId, lastUpdateTime);
         if (!updateOk) {
            return false;
         } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sender.context);
            boolean updateNotify = sharedPreferences.getBoolean("updateNotify", true);
            // Defaults to true, so notices are on until the user turns them off.
            if (!updateNotify) {
               return false;
            } else {
               data.notificationId = 113;
               data.description = "chapter_update";
               if (TextUtils.isEmpty(data.title)) {
                  data.title = sender.context.getResources().getString(2131690555);
               }

               if (TextUtils.isEmpty(data.text)) {
                  String updateFuncName = null;
                  // A pushed chapter name wins; without one, the chapter id is formatted by
                  // BukaUtils.formatFuncCode.
                  if (TextUtils.isEmpty(lastUpdateFuncName)) {
                     updateFuncName = BukaUtils.formatFuncCode(sender.context, lastUpdateFuncId);
                  } else {
                     updateFuncName = lastUpdateFuncName;
                  }

                  data.text = sender.context.getString(2131690553, mangaName, updateFuncName);
               }

               Intent intent = new Intent();
               intent.setClass(sender.context, ActivityMangaDetail.class);
               // A missing "mid" key yields manga id 0 here.
               intent.putExtra("mangaId", mangaId);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               sender.withIntent(data.notificationId, intent);
               return true;
            }
         }
      }
   }
}
