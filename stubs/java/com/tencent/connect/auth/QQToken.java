// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): QQ is never installed here, so sign-in and share report cancelled.
package com.tencent.connect.auth;

// The QQ session: its open id and access token.
public class QQToken {
    private String openId;
    private String accessToken;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
