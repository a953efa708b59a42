// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): QQ is never installed here, so sign-in and share report cancelled.
package com.tencent.tauth;

// Fetches the open id of an access token; there is no QQ server here, so no open id is
// ever delivered to the callback.
public class e {
    public static void a(String accessToken, Object callback) {
    }
}
