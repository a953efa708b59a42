/*
 * Receives the QQ user-info reply for one login attempt, carrying the open id, token and expiry
 * from authorization so buildUserInfo can combine them with the profile JSON. Errors report 2 and
 * cancellation 1, but only while the owner's callback is still set.
 */
package cn.elvetro.manga.ui;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqUserInfoListener implements IUiListener {
    final QqLoginHelper owner;
    final String openId;
    final String accessToken;
    final String expiresIn;

    QqUserInfoListener(QqLoginHelper helper, String openId, String accessToken, String expiresIn) {
        this.owner = helper;
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    @Override
    public void onComplete(Object response) {
        QqLoginHelper.buildUserInfo(owner, (JSONObject) response, openId, accessToken, expiresIn);
    }

    @Override
    public void onError(UiError error) {
        if (owner.callback != null) {
            owner.callback.onLoginResult(2, null);
        }
    }

    @Override
    public void onCancel() {
        if (owner.callback != null) {
            owner.callback.onLoginResult(1, null);
        }
    }
}
