// Stand-in for the Tencent GDT ad SDK (com.qq.e): there is never an ad to show, every load ends in onNoAD.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

// Tells a listener, as a network answer would, that no ad was filled.
public final class NoFill {
    public static final int CODE = 5004;

    public static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    public static AdError error() {
        return new AdError(CODE, "no ad fill");
    }
}
