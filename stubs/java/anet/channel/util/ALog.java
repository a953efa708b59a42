// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.util;

import android.util.Log;

// Logs through android.util.Log: a message, the request's sequence and key/value pairs.
public class ALog {
    public static boolean isPrintLog(int level) {
        return Log.isLoggable("ANet", level);
    }

    public static void i(String tag, String msg, String seq, Object... kvs) {
        Log.i(tag, format(msg, seq, kvs));
    }

    public static void e(String tag, String msg, String seq, Object... kvs) {
        Log.e(tag, format(msg, seq, kvs));
    }

    public static void e(String tag, String msg, String seq, Throwable t, Object... kvs) {
        Log.e(tag, format(msg, seq, kvs), t);
    }

    private static String format(String msg, String seq, Object... kvs) {
        StringBuilder sb = new StringBuilder();
        if (seq != null) {
            sb.append('[').append(seq).append("] ");
        }
        sb.append(msg);
        for (int i = 0; i + 1 < kvs.length; i += 2) {
            sb.append(' ').append(kvs[i]).append('=').append(kvs[i + 1]);
        }
        return sb.toString();
    }
}
