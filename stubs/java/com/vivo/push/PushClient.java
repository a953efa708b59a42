// Stand-in for the vivo push SDK (com.vivo.push): push is never supported here, nothing registers or is delivered.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    // push can't be turned on here: the listener is never told of a state
    public void turnOnPush(IPushActionListener listener) {
    }

    public String getRegId() {
        return null;
    }
}
