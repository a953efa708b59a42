// Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo is never installed here, so sign-in is cancelled and nothing is shared.
package com.sina.weibo.sdk.api.b;

import android.app.Activity;

// The share API of the Weibo app: b() registers the app, c() tells whether Weibo is
// installed, a() sends a request to it.
public interface d_2 {
    boolean b();

    boolean c();

    boolean a(Activity activity, e_2 request);
}
