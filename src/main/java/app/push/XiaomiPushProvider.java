/*
 * Registers with Xiaomi MiPush and installs a logger whose methods all do nothing. init checks the
 * process first, so calls from any process other than the main one skip registration but still set
 * the logger. disconnect does nothing.
 */
package app.push;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class XiaomiPushProvider implements PushProvider {
    @Override
    public void init(Context context) {
        String APP_ID = "YOUR_XIAOMI_APP_ID";
        String APP_KEY = "YOUR_XIAOMI_APP_KEY";
        if (shouldInit(context.getApplicationContext())) {
            MiPushClient.registerPush(context.getApplicationContext(), APP_ID, APP_KEY);
        }
        // Every method is empty, so anything the SDK logs through this logger is dropped.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override


            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
            }

            @Override
            public void log(String content) {
            }
        };
        // Runs whether or not registration happened above.
        Logger.setLogger(context.getApplicationContext(), newLogger);
    }

    @Override
    public void disconnect() {

    }

    // Registers only from the app's main process
    private boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        boolean isMainProcess = false;

        // A process matches only when its pid is this process and its name equals the package
        // name, the default main-process name; a secondary process named package:push fails the
        // name test.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }

        // Stays false when no entry matches, including when the list is empty.
        return isMainProcess;
    }
}
