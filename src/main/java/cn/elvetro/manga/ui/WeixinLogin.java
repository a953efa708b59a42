package cn.elvetro.manga.ui;

import android.app.Activity;

import app.support2.DocumentUtils;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.ThirdPartyLogin;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: WeChat hands back an auth code (posted to the login screen on the EventBus),
 * which goes to the server as the login token.
 */
public class WeixinLogin extends ThirdPartyLogin {
    private LoginCallback callback;

    @Override
    public void reset() {
        callback = null;
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        this.callback = callback;
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), DocumentUtils.getWxAppId(), false);
        // 2: error, as the other providers report a login that cannot start
        if (!api.isWXAppInstalled()) {
            callback.onLoginResult(2, null);
        }
    }

    public void loginWithCode(String code) {
        if (callback == null) {
            return;
        }
        LoginInfo info = new LoginInfo();
        info.token = code;
        callback.onLoginResult(0, info);
    }
}
