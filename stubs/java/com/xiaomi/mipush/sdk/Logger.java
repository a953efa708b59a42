// Stand-in for the Xiaomi MiPush SDK (com.xiaomi): nothing registers or is delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
