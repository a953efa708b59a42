// Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo is never installed here, so sign-in is cancelled and nothing is shared.
package com.sina.weibo.sdk.api.b;

import android.app.Activity;
import android.content.Context;

// Creates the share API; Weibo is not installed, so nothing registers and nothing is sent.
public class i_2 {
    public static d_2 a(Context context, String appKey) {
        return new d_2() {
            @Override
            public boolean b() {
                return false;
            }

            @Override
            public boolean c() {
                return false;
            }

            @Override
            public boolean a(Activity activity, e_2 request) {
                return false;
            }
        };
    }
}
