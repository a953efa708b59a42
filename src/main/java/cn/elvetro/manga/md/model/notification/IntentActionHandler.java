/*
 * Builds a notification whose tap target comes from pushed routing data. The extra may be a
 * JsonMap, a JSONObject or a JSON string. Its "buka_intent" map supplies a control type, a
 * parameter and extras, which BukaUtils.createItemByType turns into an IntentRoute. If the route
 * can open, its prepared intent is used; otherwise the app's launch intent is used. Both the
 * notification id and the pending intent request code are randomized.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Intent;

import cn.elvetro.manga.logic.PackageNameHolder;
import cn.elvetro.manga.md.model.json.JsonMap;
import app.route.IntentRoute;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;

public class IntentActionHandler implements Notifier.SendInterceptor {
   @Override
   public boolean handle(Notifier sender) {
      Intent intent = null;
      NotificationData2 data = sender.data;
      JsonMap paramsObj = null;
      // Any other extra type, or an unparsable string, leaves paramsObj null.
      if (data.extra instanceof JsonMap) {
         paramsObj = (JsonMap)data.extra;
      } else if (data.extra instanceof JSONObject) {
         paramsObj = new JsonMap((JSONObject)data.extra);
      } else if (data.extra instanceof String) {
         try {
            JSONObject object = new JSONObject((String)data.extra);
            paramsObj = new JsonMap(object);
         } catch (JSONException e) {
            // unparsable extra: nothing to open
         }
      }

      // Missing or incomplete routing data returns true without setting a notification id or
      // intent. Only a route that createItemByType cannot build returns false.
      if (paramsObj == null) {
         return true;
      } else {
         JsonMap intentParams = paramsObj.getMap("buka_intent");
         if (intentParams == null) {
            return true;
         } else {
            int ctrType = intentParams.getInt("ctrl_type", 0);
            String ctrParams = intentParams.getString("ctrl_param", (String)null);
            JsonMap extras = intentParams.getMap("extras");
            // A type of 0 or below, including a missing one, counts as no route.
            if (ctrType <= 0) {
               return true;
            } else if (ctrParams == null) {
               return true;
            } else {
               IntentRoute item = BukaUtils.createItemByType(ctrType, ctrParams, extras);
               if (item == null) {
                  return false;
               } else {
                  if (item.canOpen()) {
                     // prepare runs before getIntent so that the route has the context when its
                     // intent is taken.
                     item.prepare(sender.context);
                     intent = item.getIntent();
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  } else {
                     intent = sender.context.getPackageManager().getLaunchIntentForPackage(PackageNameHolder.getPackageName());
                     if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                     }
                  }

                  // nextInt(999999) gives 0 to 999998, so ids fall between 9000000 and 9999998,
                  // above the fixed ids 101 to 113 used by the other handlers.
                  data.notificationId = 9000000 + (new Random(System.currentTimeMillis())).nextInt(999999);
                  // The request code is the current time in seconds plus a random offset of 0 to
                  // 9998.
                  int intentId = Integer.valueOf(String.valueOf(System.currentTimeMillis() / 1000L));
                  intentId += (new Random(System.currentTimeMillis())).nextInt(9999);
                  sender.buildPendingIntent(data.notificationId, intentId, intent);
                  return true;
               }
            }
         }
      }
   }
}
