/*
 * Signs a user in through the QQ SDK and reports to a LoginCallback with a code: 0 with a filled
 * LoginInfo, 1 on cancel, 2 on error. login stores the callback and app context, creates the
 * Tencent instance and seeds it from the saved user when that login is still valid, then starts
 * authorization with QqAuthListener. Results routed through onActivityResult reach a fresh
 * QqAuthListener too. An accepted token goes to fetchUserInfo, whose QqUserInfoListener ends in
 * buildUserInfo. reset clears the shared fields.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.ThirdPartyLogin;
import cn.elvetro.manga.logic.UserManager;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginHelper extends ThirdPartyLogin {
    /**
     * Read by QqUserInfoListener and the static helpers; every report checks it for null, so after
     * reset no further results are delivered.
     */
    LoginCallback callback;
    private Context appContext;
    private Tencent tencent;

    static void notifyCancel(QqLoginHelper helper) {
        if (helper.callback != null) {
            helper.callback.onLoginResult(1, null);
        }
    }

    /**
     * A missing open id or token is reported as error 2; with no Tencent instance nothing is
     * reported at all.
     */
    static void fetchUserInfo(QqLoginHelper helper,
                               String openId, String accessToken, String expiresIn) {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            if (helper.callback != null) {
                helper.callback.onLoginResult(2, null);
            }
            return;
        }
        if (helper.tencent != null) {
            new UserInfo(helper.appContext, helper.tencent.getQQToken())
                    .getUserInfo(new QqUserInfoListener(helper, openId, accessToken, expiresIn));
        }
    }

    static void notifyError(QqLoginHelper helper) {
        if (helper.callback != null) {
            helper.callback.onLoginResult(2, null);
        }
    }

    static void buildUserInfo(QqLoginHelper helper, JSONObject json,
                               String openId, String accessToken, String expiresIn) {
        LoginInfo userInfo = new LoginInfo();
        userInfo.userId = openId;
        userInfo.accessToken = accessToken;
        long now = System.currentTimeMillis();
        // expiresIn is in seconds and becomes an absolute time in milliseconds, so 7776000 becomes
        // now plus 7776000000 ms; a non-numeric value throws NumberFormatException here.
        userInfo.expiresAt = now + Long.parseLong(expiresIn) * 1000L;
        userInfo.nickname = BukaUtils.optString(json, "nickname", "");

        // The figureurl_qq_2 avatar is preferred, and figureurl_qq_1 is used when it is empty.
        String logoUrl = BukaUtils.optString(json, "figureurl_qq_2", "");
        if (TextUtils.isEmpty(logoUrl)) {
            logoUrl = BukaUtils.optString(json, "figureurl_qq_1", "");
        }
        userInfo.avatarUrl = logoUrl;

        // The gender text 男 maps to 1 and 女 to 2; anything else, including a missing value, maps
        // to 0.
        String gender = BukaUtils.optString(json, "gender", "");
        if (gender.equals("男")) {
            userInfo.gender = 1;
        } else if (gender.equals("女")) {
            userInfo.gender = 2;
        } else {
            userInfo.gender = 0;
        }

        if (helper.callback != null) {
            helper.callback.onLoginResult(0, userInfo);
        }
    }

    @Override
    public void reset() {
        this.tencent = null;
        this.callback = null;
        this.appContext = null;
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        this.appContext = activity.getApplicationContext();
        this.callback = callback;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());

        // When the saved login is still valid, the Tencent session is seeded from the current
        // user: getCoverUrl supplies the open id and getSummary the token.
        if (UserManager.getInstance().isLoginValid()) {
            ComicInfo currentUser = UserManager.getInstance().getUser();
            tencent.setOpenId(currentUser.getCoverUrl());

            // getUpdateTime is treated as an expiry in milliseconds: a time 90000 ms ahead gives
            // 90 seconds, and a past time gives a negative count.
            long remainingSeconds = (currentUser.getUpdateTime() - System.currentTimeMillis()) / 1000L;
            tencent.setAccessToken(currentUser.getSummary(), Long.toString(remainingSeconds));
        }

        String scopes = "add_pic_t,add_t,get_simple_userinfo,get_user_info,get_user_profile,list_album,upload_pic,add_album";
        tencent.login(activity, scopes, new QqAuthListener());
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getUserName(Context context) {
        return context.getString(R.string.loginWeibo);
    }

    @Override
    public void prepare(Context context) {
        // A new Tencent instance is built from the application context and logged out at once,
        // before any login is attempted.
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        this.tencent.logout(context);
    }

    @Override
    public void release() {
    }

    /**
     * Handles the authorization reply. A reply with openid, access_token and expires_in reaches
     * fetchUserInfo only if the callback accepts the token through shouldInterceptUrl. A reply
     * missing any of these ends without a report.
     */
    class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            try {
                String openId = json.getString("openid");
                String accessToken = json.getString("access_token");
                String expiresIn = json.getString("expires_in");
                if (callback != null && callback.shouldInterceptUrl(accessToken)) {
                    fetchUserInfo(QqLoginHelper.this, openId, accessToken, expiresIn);
                }
            } catch (JSONException e) {
                return;
            }
        }

        @Override
        public void onError(UiError error) {
            notifyError(QqLoginHelper.this);
        }

        @Override
        public void onCancel() {
            notifyCancel(QqLoginHelper.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new QqAuthListener reads the outer helper's callback, so results arriving through the
        // activity follow the same path as a direct login.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QqAuthListener());
    }
}
