// Stand-in for the Umeng analytics SDK (com.umeng.analytics): nothing is recorded or sent.
package com.umeng.analytics;

public class AnalyticsConfig {
    // uncaught exceptions are caught (and handed to the app's handler), as by default
    public static boolean CATCH_EXCEPTION = true;

    public static void setChannel(String channel) {
    }
}
