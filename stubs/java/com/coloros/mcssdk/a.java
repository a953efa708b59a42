// Stand-in for the OPPO ColorOS push SDK (com.coloros.mcssdk, names as the app uses them): push is never supported here, nothing registers or is delivered.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.g.b_2;

// The push manager: g(), is push supported on this device; c(), the instance; h(), register.
public class a {
    private static final a INSTANCE = new a();

    public static boolean g(Context context) {
        return false;
    }

    public static a c() {
        return INSTANCE;
    }

    public void h(Context context, String appKey, String appSecret, b_2 callback) {
    }
}
