/*
 * Posts a system notification from a NotificationData2, or fires its PendingIntent directly for
 * some platform values. A caller builds the Notifier, may attach a PendingIntent through
 * withIntent or buildPendingIntent, and then calls send. send asks an optional interceptor first,
 * applies the user's sound and vibration preference, creates a channel on Android 8.0 and later,
 * posts the notification and, if a description is set, reports a stats event that records whether
 * notifications are allowed. The pending intent is a broadcast to BroadcastReceiverNotification
 * that carries the target intent and tracking extras.
 */
package cn.elvetro.manga.md.model.notification;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.elvetro.manga.logic.PackageNameHolder;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.receiver.BroadcastReceiverNotification;
import cn.elvetro.manga.ui.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class Notifier {

    /**
     * Runs at the start of send and may edit the data or attach an intent; returning false cancels
     * the send.
     */
    public interface SendInterceptor {
        boolean handle(Notifier notifier);
    }

    protected Context context;
    protected NotificationData2 data;
    protected SendInterceptor interceptor;

    /**
     * Set only after send builds the notification; buildPendingIntent also updates its content
     * intent if it already exists.
     */
    protected Notification notification;
    protected PendingIntent pendingIntent;
    protected NotificationChannel channel;
    public Notifier(Context context, NotificationData2 data) {
        this.context = context;
        this.data = data;
    }

    public Notifier(Context context, NotificationData2 data, SendInterceptor interceptor) {
        this.context = context;
        this.data = data;
        this.interceptor = interceptor;
    }

    /**
     * Must be called before send to take effect, because send creates a default message channel
     * only when this one is still null.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel(String channelId, String name, int importance) {
        channel = new NotificationChannel(channelId, name, importance);
    }

    public NotificationData2 getData() {
        return data;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * The checks run in a fixed order: missing context or data, then the interceptor, then the
     * direct-intent platforms, then the -1 ID, then empty text. Because the interceptor runs
     * before the text check, it can fill in the title and text itself.
     */
    public void send() {
        if (context == null || data == null) {
            return;
        }

        if (interceptor != null
                && !interceptor.handle(this)) {
            return;
        }

        // For platform values 1 to 6 nothing is shown; the pending intent, if one was attached, is
        // sent at once, and with no intent the call does nothing.
        if (data.platform >= 1 && data.platform <= 6) { // 这些平台不显示通知，直接发送intent
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // An ID of -1 stops the notification from being posted.
        if(data.notificationId == -1) {
            return;
        }

        // At least one of title or text must be non-empty, or nothing is posted.
        if (TextUtils.isEmpty(data.title)
                && TextUtils.isEmpty(data.text)) {
            return;
        }

        Notification.Builder builder;

        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // android 8.0以上需要指定channel
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
            if (channel == null){
                channel = new NotificationChannel(
                        context.getString(R.string.notification_channel_msg_s),
                        context.getString(R.string.notification_channel_msg_s_des),
                        NotificationManager.IMPORTANCE_DEFAULT);
            }
            builder = new Notification.Builder(context, channel.getId());
        } else {
            builder = new Notification.Builder(context);
        }


        builder.setSmallIcon(R.drawable.mainpage_notify_bar);
        builder.setTicker(data.ticker);
        builder.setContentTitle(data.title);
        builder.setContentText(data.text);
        // Always set on the builder; a false autoCancel is applied later by adding FLAG_NO_CLEAR
        // to the built notification instead.
        builder.setAutoCancel(true);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }


        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setStyle(new Notification.BigTextStyle().bigText(data.text));

        Notification notify = builder.build();

        // When the user's "soundAndVibration" setting is off, this clears sound and vibrate on the
        // shared data object itself, so the change persists after send returns.
        boolean useMyDefaultSettings = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("soundAndVibration", true);
        if (!useMyDefaultSettings) {
            data.sound = false;
            data.vibrate = false;
        }
        if (data.lights) {
            notify.defaults |= Notification.DEFAULT_LIGHTS;
        }
        if (data.sound) {
            notify.defaults |= Notification.DEFAULT_SOUND;
        }
        if (data.vibrate) {
            notify.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (!data.autoCancel) {
            notify.flags |= Notification.FLAG_NO_CLEAR;
        }
        notification = notify;

        int notificationId = data.notificationId;
        // With -2 a new ID is drawn in the range 9000000 to 9999998; for example, nextInt
        // returning 123 gives 9000123, so repeated sends do not replace one another.
        if(notificationId == -2) { // 随机生成一个id
            notificationId = 9000000 + new Random(System.currentTimeMillis()).nextInt(999999);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to be registered with the manager before notify, or on Android 8.0 and
        // later the notification is not shown.
        if(currentapiVersion >= android.os.Build.VERSION_CODES.O){
            if (channel == null){
                channel = new NotificationChannel(
                        context.getString(R.string.notification_channel_msg_s),
                        context.getString(R.string.notification_channel_msg_s_des),
                        NotificationManager.IMPORTANCE_DEFAULT);
            }
            nm.createNotificationChannel(channel);
        }
        nm.notify(notificationId, notification);

        if (!TextUtils.isEmpty(data.description)) {
            String description = data.description;
            // Reports the ID as stored in the data, so a random ID is reported as -2, not as the
            // value that was posted.
            int param = data.notificationId;
            Context ctx = context;
            boolean isEnabled = true;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                AppOpsManager mAppOps = (AppOpsManager)ctx.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = ctx.getApplicationInfo();
                String pkg = ctx.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                // 通过反射查询通知权限，查询失败时视为已开启
                try {
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    // OP_POST_NOTIFICATION is a static field, so the argument to get is ignored;
                    // any reflection failure leaves isEnabled true.
                    int value = (Integer)opPostNotificationValue.get(Integer.class);
                    isEnabled = ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (NoSuchFieldException e) {
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                } catch (RuntimeException e) {
                }
            }
            // The stats event records the description, whether notifications are allowed and the
            // notification ID as strings.
            ArrayList<NamedValue> nvs = new ArrayList<NamedValue>();
            nvs.add(new KeyValuePair("description",description));
            nvs.add(new KeyValuePair("enable",isEnabled?"true":"false"));
            nvs.add(new KeyValuePair("param",Integer.toString(param)));
            StatsReporter.getInstance().addEvent("send_notification",nvs,0);
        }
    }

    /**
     * Reads the "newMessageNotify" preference and treats it as on if it was never set.
     */
    public boolean isNewMessageNotifyEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("newMessageNotify", true);
    }

    /**
     * Wraps the target intent in a broadcast to BroadcastReceiverNotification, adding the ID,
     * report type and platform, plus work and chapter IDs and control values taken from data.extra
     * when present. Returns this, so it can be chained before send.
     */
    public Notifier buildPendingIntent(int notifyId, int requestCode, Intent intent) {
        Intent i = new Intent("cn.elvetro.manga.ui.Intent.ACTION_NOTIFICATION");
        i.setComponent(new ComponentName(PackageNameHolder.getPackageName(), BroadcastReceiverNotification.class.getName()));
        i.putExtra("_type", "_type_intent");
        i.putExtra("_intent", intent);
        i.putExtra("_notify_id", notifyId);
        i.putExtra("_report", data.type);
        i.putExtra("_plt", data.platform);
        JsonMap extra = NotificationData2.toParams(data.extra);
        int mid = extra.getInt("mid", 0);
        int last_cid = extra.getInt("last_cid", 0);
        // The work and chapter IDs are added only when both are non-zero.
        if(mid != 0 && last_cid != 0){
            i.putExtra("_mid", mid);
            i.putExtra("_cid", last_cid);
        }
        JsonMap controlParams = extra.getMap("buka_intent");
        if(controlParams != null){
            int ctrl_type = controlParams.getInt("ctrl_type", 0);
            String ctrl_param = controlParams.getString("ctrl_param", null);
            i.putExtra("_ctrl_type", ctrl_type);
            i.putExtra("_ctrl_param", ctrl_param);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has the same
        // request code.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        if (notification != null){
            notification.contentIntent = pendingIntent;
        }
        return this;
    }

    /**
     * Uses the uptime in milliseconds, cast to int, as the request code, so successive calls
     * usually get different pending intents rather than overwriting one another.
     */
    public Notifier withIntent(int notifyId, Intent intent) {
        return buildPendingIntent(notifyId, (int) SystemClock.uptimeMillis(), intent);
    }
}
