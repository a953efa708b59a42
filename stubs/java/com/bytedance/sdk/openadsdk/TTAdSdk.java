// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): there is never an ad to show, every load ends in onError with a no-fill code.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
