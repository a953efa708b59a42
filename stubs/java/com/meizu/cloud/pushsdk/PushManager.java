// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): nothing registers or is delivered.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    // there is no push service to register with: no register status ever comes back
    public static void register(Context context, String appId, String appKey) {
    }
}
