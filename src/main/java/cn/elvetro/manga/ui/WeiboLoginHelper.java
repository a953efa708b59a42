/*
 * Signs a user in through the Weibo SDK and reports to a LoginCallback: 0 with a LoginInfo on
 * success, 1 on cancel, 2 on failure. login builds an SsoHandler and starts authorization with
 * WeiboAuthCallback; onActivityResult forwards results to that handler. A token the callback
 * accepts goes to FetchWeiboUserTask, which looks up the uid and profile on the thread pool and
 * reports when done. release posts a follow request using the stored user's token.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.logic.HttpResponse;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.ThirdPartyLogin;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;

import org.json.JSONObject;

public class WeiboLoginHelper extends ThirdPartyLogin {
    private Activity activity;
    private LoginCallback listener;
    /**
     * Kept after login so onActivityResult can pass results to it; it stays null until login runs,
     * and reset does not clear it.
     */
    private SsoHandler weiboAuth;

    @Override
    public void reset() {
        this.listener = null;
        this.activity = null;
    }

    @Override
    public void login(Activity activity, LoginCallback listener) {
        this.activity = activity;
        this.listener = listener;
        AuthInfo weiboAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                "http://login.example/auth_weibo_a.php", "email,follow_app_official_microblog");
        this.weiboAuth = new SsoHandler(this.activity, weiboAuthInfo);
        WeiboAuthCallback authCallback = new WeiboAuthCallback();
        this.weiboAuth.f(authCallback);
    }

    @Override
    public void release() {
        // The request runs on the thread pool and reads the token from UserManager's current user
        // summary when it runs.
        new FollowWeiboTask().executeOnThreadPool(new Void[0]);
    }

    @Override
    public String getUserName(Context context) {
        return context.getString(R.string.loginWeibo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.weiboAuth != null) {
            this.weiboAuth.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private class FetchWeiboUserTask extends ThreadPoolTask {
        String accessToken;
        /**
         * Filled only when both requests succeed and left null on any failure, so onPostExecute
         * reports error 2.
         */
        LoginInfo userInfo;

        public FetchWeiboUserTask(String token) {
            this.accessToken = token;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A null or empty token skips both network calls.
            if (accessToken == null || accessToken.equals("")) {
                return null;
            }
            // The first request turns the token into a uid; a reply that fails to parse or lacks
            // uid ends the task.
            String resp = BukaUtils.httpGet(String.format("https://api.weibo.com/2/account/get_uid.json?access_token=%s",
                            accessToken)).msg;
            JSONObject json = BukaUtils.parseJsonObject(resp);
            if (json == null || !json.has("uid")) {
                return null;
            }
            String uid = BukaUtils.optString(json, "uid", "");
            // The second request fetches the profile for that uid; screen_name must be present, or
            // the attempt fails.
            resp = BukaUtils.httpGet(String.format("https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s",
                            accessToken, uid)).msg;
            json = BukaUtils.parseJsonObject(resp);
            if (json == null || !json.has("screen_name")) {
                return null;
            }

            userInfo = new LoginInfo();
            userInfo.userId = uid;
            userInfo.accessToken = accessToken;
            userInfo.nickname = BukaUtils.optString(json, "screen_name", "");
            userInfo.avatarUrl = BukaUtils.optString(json, "profile_image_url", "");
            userInfo.location = BukaUtils.optString(json, "location", "");
            String gender = BukaUtils.optString(json, "gender", "");

            // Gender m maps to 1 and f to 2; anything else maps to 0, the same codes the QQ helper
            // uses.
            if (gender.equals("m")) {
                userInfo.gender = 1;
            } else if (gender.equals("f")) {
                userInfo.gender = 2;
            } else {
                userInfo.gender = 0;
            }
            // The result travels in the userInfo field rather than the return value, so null is
            // returned either way.
            return null;
        }

        @Override
        protected void onPostExecute(Object param) {
            super.onPostExecute((Void) param);
            // Runs after the background work; once reset has cleared listener, nothing is
            // reported.
            if (listener != null) {
                if (userInfo == null) {
                    listener.onLoginResult(2, null);
                } else {
                    listener.onLoginResult(0, userInfo);
                }
            }
        }
    }

    class FollowWeiboTask extends ThreadPoolTask {
        @Override
        protected Object doInBackground(Object[] params) {
            ArrayList<NamedValue> requestParams = new ArrayList<>();
            requestParams.add(new KeyValuePair("access_token", UserManager.getInstance().getUser().getSummary()));
            requestParams.add(new KeyValuePair("uid", "YOUR_WEIBO_OFFICIAL_UID"));
            // The form carries the stored token and the uid constant, and the response is passed
            // on to onPostExecute.
            return BukaUtils.httpPost("https://api.weibo.com/2/friendships/create.json", requestParams);
        }

        @Override
        protected void onPostExecute(Object result) {
            HttpResponse httpResult = (HttpResponse) result;
        }
    }

    class WeiboAuthCallback implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            String accessToken = bundle.getString("access_token");
            // Only a token the listener accepts through shouldInterceptUrl leads to the profile
            // lookup; a rejected token produces no report at all.
            if (listener != null && listener.shouldInterceptUrl(accessToken)) {
                new FetchWeiboUserTask(accessToken).executeOnThreadPool(new Void[0]);
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onLoginResult(1, null);
            }
        }

        @Override
        public void onWeiboException(WeiboException error) {
            if (listener != null) {
                listener.onLoginResult(2, null);
            }
        }
    }
}
