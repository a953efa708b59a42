// Stand-in for the p99apy card-pay SDK (com.p99apy.appjar, names as the app uses them): no payment is ever made, the pay screen answers cancelled.
package com.p99apy.appjar.b;

import android.util.Base64;

// d(): the Base64 text of the bytes.
public class a {
    public static String d(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
