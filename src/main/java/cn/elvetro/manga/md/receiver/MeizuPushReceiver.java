/*
 * Receives Meizu push callbacks. Registration status is the only callback whose data is passed on:
 * its push id goes to PushRegistry on the main thread. The other overrides either have empty
 * bodies, build status strings, or copy title, content, custom content and notify id into local
 * variables and return. So messages, clicks, arrivals, deletions and tag, alias or unregister
 * results change no state here. The @Deprecated onRegister and onUnRegister are overridden with
 * empty bodies, so registration depends on onRegisterStatus alone.
 */
package cn.elvetro.manga.md.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import app.push.PushRegistry;

public class MeizuPushReceiver extends MzPushMessageReceiver {
    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
    }

    @Override
    public void onMessage(Context context, String message) {
    }

    @Override
    public void onMessage(Context context, String message, String platformExtra) {
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        String msg = "onRegisterStatus " + registerStatus + " " + context.getPackageName();
        // The null check runs before posting, so the Runnable never dereferences a null status,
        // and a null status leaves any saved token untouched.
        if (registerStatus!=null) {
            // The save is deferred to the UI thread and happens after this callback returns. The
            // Runnable captures context and registerStatus, so it reads the push id from this same
            // status object.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PushRegistry.getInstance().saveToken(context, registerStatus.getPushId());
                }
            });
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        String msg = "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName();
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        String msg = "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName();
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        String msg = "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName();
    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // Reads the message's title, content, custom content and notify id into locals only;
        // nothing here cancels or opens anything.
        String title = mzPushMessage.getTitle();
        String content = mzPushMessage.getContent();
        String customContentString = mzPushMessage.getSelfDefineContentString();
        int notifyID = mzPushMessage.getNotifyId();
        String msg = mzPushMessage.getSelfDefineContentString();
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        String title = mzPushMessage.getTitle();
        String content = mzPushMessage.getContent();
        String customContentString = mzPushMessage.getSelfDefineContentString();
        int notifyID = mzPushMessage.getNotifyId();
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        String string = intent.getExtras().toString();
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        String title = mzPushMessage.getTitle();
        String content = mzPushMessage.getContent();
        String customContentString = mzPushMessage.getSelfDefineContentString();
        int notifyID = mzPushMessage.getNotifyId();
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Only reads the click package name; the builder passed in is left unchanged.
        String clickPackageName = pushNotificationBuilder.getClickPackageName();
    }
}
