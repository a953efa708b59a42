/*
 * Receives Huawei HMS push callbacks. A token from onToken is saved through PushRegistry on the
 * main thread. A change in push state is rebroadcast as action.updateUI with type 2. An opened or
 * button-clicked notification is cancelled by its pushNotifyId before the superclass handles the
 * event.
 */
package cn.elvetro.manga.md.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.support.api.push.PushReceiver;

import app.push.PushRegistry;

public class HuaweiPushRevicer extends PushReceiver {
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // A missing pushNotifyId reads as 0, and 0 is then the id that gets cancelled.
        int notifyId = extras.getInt("pushNotifyId", 0);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            String pushMsg = extras.getString("pushMsg");

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notifyId);
        }
        String msg = extras.getString("pushMsg");

        // The superclass call runs for every event, after any cancel.
        super.onEvent(context, event, extras);
    }

    /**
     * 透传消息
     */
    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            String content = new String(bytes, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whatever the payload decodes to; a decoding failure only prints a stack
        // trace.
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        context.sendBroadcast(intent);
    }

    @Override
    public void onToken(final Context context, final String token, Bundle extras) {
        // When extras is null, the token is not saved at all.
        if (extras != null) {
            extras.getString("belongId");

            // Posting to the main looper runs saveToken on the UI thread after this callback has
            // returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PushRegistry.getInstance().saveToken(context, token);
                }
            });
        }
    }
}
