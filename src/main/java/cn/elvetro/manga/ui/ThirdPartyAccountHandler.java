package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.elvetro.manga.logic.AccountCallback;
import cn.elvetro.manga.logic.AccountHandler;
import cn.elvetro.manga.logic.AccountInfo;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.ThirdPartyLogin;

/**
 * Account login through a third-party sign-in, QQ by default: the sign-in's result is handed to
 * the AccountCallback as an account (0), a stop (1, cancelled) or an error (2).
 */
public class ThirdPartyAccountHandler implements AccountHandler, ThirdPartyLogin.LoginCallback {
    final ThirdPartyLogin login;
    final String loginType;
    private AccountCallback callback;

    public ThirdPartyAccountHandler() {
        this(new QqLoginHelper(), "qq");
    }

    ThirdPartyAccountHandler(ThirdPartyLogin login, String loginType) {
        this.login = login;
        this.loginType = loginType;
    }

    @Override
    public void init() {
    }

    @Override
    public void start(Activity activity, AccountCallback callback) {
        this.callback = callback;
        if (callback.onAccountStart(loginType)) {
            login.login(activity, this);
        }
    }

    @Override
    public void release() {
        login.reset();
        callback = null;
    }

    @Override
    public boolean hasVerifyOption() {
        return false;
    }

    @Override
    public String getVerifyText(Context context) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        login.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginResult(int resultCode, LoginInfo info) {
        if (callback == null)
            return;
        if (resultCode == 0) {
            AccountInfo account = new AccountInfo();
            account.token = info.accessToken;
            account.username = info.userId;
            account.nickname = info.nickname;
            callback.onAccountStatus(0, account);
        } else {
            callback.onAccountStatus(resultCode, null);
        }
    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        return false;
    }
}
