/*
 * Receives Xiaomi MiPush callbacks and keeps the latest registration id, alias, account, topic and
 * accept-time window in instance fields. Message callbacks copy the message's topic, or otherwise
 * its alias, into those fields. onCommandResult posts its work to the main looper: a successful
 * register saves the id through PushRegistry, a failed one clears the platform there, and other
 * commands update the matching field. onReceiveRegisterResult records only mRegId. Status text
 * built along the way is passed to Logi.
 */
package cn.elvetro.manga.md.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.push.PushRegistry;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    /**
     * Each field holds the last value a callback reported; a new value overwrites the old one.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    private void Logi(final String msg) {
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // The hh pattern is a 12-hour clock with no AM/PM marker, so 14:05:09 on 2 March formats
        // as 03-02 02:05:09.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * Takes the string's bytes in the default charset and decodes them as GBK. It returns null if
     * that charset is unsupported and throws for null input.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes(), "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each item is followed by a space and the result starts with one, so {"a","b"} gives " a b ",
     * and an empty array gives a single space.
     */
    public String arrayToString(String[] array) {
        StringBuilder sb = new StringBuilder(" ");
        for (String item : array) {
            sb.append(item).append(" ");
        }
        return sb.toString();
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logi("onReceivePassThroughMessage is called. " + message.toString());

        String log = message.getContent();


        // Topic takes precedence over alias: a message with both sets only mTopic, and a message
        // with neither leaves both fields as they were.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logi("onNotificationMessageArrived is called. " + message.toString());

        String log = message.getContent();

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logi("onNotificationMessageClicked is called. " + message.toString());

        String log = "content:" + message.getContent();
        Logi(log);


        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // All handling runs later on the main thread, so field updates and PushRegistry calls
        // happen on the UI thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logi("onCommandResult is called. " + message.toString());
                String command = message.getCommand();
                List<String> arguments = message.getCommandArguments();
                // A null or short argument list yields null; for example, a one-element list gives
                // cmdArg1 that element and cmdArg2 null.
                String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
                String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
                String log;
                if ("register".equals(command)) {
                    // A result code of 0 takes the success branch; any other code takes the
                    // failure branch.
                    if (message.getResultCode() == 0L) {
                        mRegId = cmdArg1;
                        PushRegistry.getInstance().saveToken(context, mRegId);
                        log = "Register push success.";
                    } else {
                        // On failure the platform entry in PushRegistry is cleared instead of a
                        // token being saved.
                        PushRegistry.getInstance().clearPlatform(context);
                        log = "Register push fail.";
                    }
                } else if ("set-alias".equals(command)) {
                    if (message.getResultCode() == 0L) {
                        mAlias = cmdArg1;
                        log = "Set alias" + mAlias + "success";
                    } else {
                        log = "Set alias fail for" + message.getReason();
                    }
                } else if ("unset-alias".equals(command)) {
                    if (message.getResultCode() == 0L) {
                        // Here too mAlias is set to the command's first argument rather than
                        // cleared to null.
                        mAlias = cmdArg1;
                        log = "Unset alias " + mAlias + "success";
                    } else {
                        log = "Unset alias fail for" + message.getReason();
                    }
                } else if ("set-account".equals(command)) {
                    if (message.getResultCode() == 0L) {
                        mAccount = cmdArg1;
                        log = "Set account" + mAccount + "success";
                    } else {
                        log = "Set account fail for" + message.getReason();
                    }
                } else if ("unset-account".equals(command)) {
                    if (message.getResultCode() == 0L) {
                        mAccount = cmdArg1;
                        log = "Unset account" + mAccount + "success";
                    } else {
                        log = "Unset account fail for" + message.getReason();
                    }
                } else if ("subscribe-topic".equals(command)) {
                    if (message.getResultCode() == 0L) {
                        mTopic = cmdArg1;
                        log = "Subscribe topic " + mTopic + "success";
                    } else {
                        log = "Subscribe topic fail for" + message.getReason();
                    }
                } else if ("unsubscibe-topic".equals(command)) {
                    if (message.getResultCode() == 0L) {
                        mTopic = cmdArg1;
                        log = "Unsubscribe topic" + mTopic + "success";
                    } else {
                        log = "Unsubscribe topic fail for" + message.getReason();
                    }
                } else if ("accept-time".equals(command)) {
                    if (message.getResultCode() == 0L) {
                        // accept-time is the only branch that reads a second argument, taking the
                        // start time from argument 0 and the end time from argument 1.
                        mStartTime = cmdArg1;
                        mEndTime = cmdArg2;
                        log = "Set accept time " + mStartTime + "-" + mEndTime;
                    } else {
                        log = "Set accept time fail for" + message.getReason();
                    }
                } else {
                    log = message.getReason();
                }

                Logi(log);
            }
        });
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logi("onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "Register push success.:" + mRegId;
            } else {
                log = "Register push fail.";
            }
        } else {
            log = message.getReason();
        }
        Logi(log);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // The superclass handles the request first; the permissions are then logged as one
        // space-separated string.
        super.onRequirePermissions(context, permissions);
        Logi("onRequirePermissions is called. need permission" + arrayToString(permissions));
    }
}
