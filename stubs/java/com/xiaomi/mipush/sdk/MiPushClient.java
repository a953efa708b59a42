// Stand-in for the Xiaomi MiPush SDK (com.xiaomi): nothing registers or is delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    // there is no push service to register with: no register result ever comes back
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
