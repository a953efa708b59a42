/*
 * Turns a push SDK custom message into a local notification by parsing its custom payload as JSON
 * and passing it, with a message built for its type, to NotificationSender.
 */
package app.push2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.elvetro.manga.md.model.notification.NotificationData;
import cn.elvetro.manga.md.model.notification.NotificationData2;
import cn.elvetro.manga.md.model.notification.NotificationSender;

import app.util.BukaUtils;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessageHandler extends UmengMessageHandler {
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage message) {
        // Posting to the main looper puts the build-and-send on the UI thread, whichever thread
        // the SDK calls from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A payload that isn't valid JSON ends in the catch below, so no notification
                    // is shown.
                    JSONObject json = new JSONObject(message.custom);
                    NotificationData2 d = new NotificationData(json);
                    NotificationSender sender = new NotificationSender(context, d, BukaUtils.createMessageByType(d.type));
                    sender.send();
                } catch (JSONException e) {
                    // invalid json
                }

            }
        });
    }
}
