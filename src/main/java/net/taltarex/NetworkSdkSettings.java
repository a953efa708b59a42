/*
 * One-time startup of the network SDK. It keeps the global context and selected environment.
 */
package net.taltarex;

import android.content.Context;

import anet.channel.SessionCenter;
import anet.channel.entity.ENV;
import anet.channel.util.ALog;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkSdkSettings {
    private static Context context;
    /**
     * Public and mutable, and it defaults to ONLINE.
     */
    public static ENV env = ENV.ONLINE;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static Context getContext() {
        return context;
    }

    public static void initialize(final Context globalContext) {
        // A null context returns before the flag is touched, so a later call with a real context
        // can still initialize.
        if (globalContext == null) {
            return;
        }
        try {
        // Only the first non-null call runs the startup sequence. The flag stays true even if a
        // step throws, so a failed startup is not retried.
        if (initialized.compareAndSet(false, true)) {
                // The context is stored before the other steps, so getContext returns it while
                // they run.
                context = globalContext;
                SessionCenter.init(globalContext);
                net.sdk.preinit.PreInitializer.init();
                net.belvelor.BackendInitializer.init();
                net.sdk.postinit.PostInitializer.init(globalContext);
            }} catch (Throwable e) {
            // Any Throwable from the steps is logged here, which stops the steps after the failing
            // one.
            ALog.e("ANet.NetworkSdkSetting", "Network SDK initial failed!!!!!", null);
        }
    }
}
