// Stand-in for the one-click login SDK's internals, kept under com.bytedance.bdtracker as the app names them: there is no operator sign-in here.
package com.bytedance.bdtracker;

import android.content.Context;

// Nothing is reported.
public class LogReporter {
    public static void report(Context context, String requestId, String loginType, String authType, String account,
                              String appId, String startTime, String uri, String capaIds, String grayLog,
                              String resultCode, String resultDesc, String networkType) {
    }
}
