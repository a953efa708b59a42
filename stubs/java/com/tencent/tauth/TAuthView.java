// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): QQ is never installed here, so sign-in and share report cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The browser sign-in page: with no QQ sign-in to be had it reports the sign-in cancelled
// through the "com.tencent.auth.BROWSER" broadcast the caller registers, and closes.
public class TAuthView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("com.tencent.auth.BROWSER");
        result.putExtra("error", "cancel");
        sendBroadcast(result);
        finish();
    }
}
