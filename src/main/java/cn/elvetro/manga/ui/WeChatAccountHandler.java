package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.elvetro.manga.logic.AccountCallback;
import cn.elvetro.manga.logic.AccountHandler;

/**
 * Account login through WeChat. The WeChat SDK here is a stand-in with no WeChat app to sign in
 * with, so the login stops as soon as it starts.
 */
public class WeChatAccountHandler implements AccountHandler {

    @Override
    public void init() {
    }

    @Override
    public void start(Activity activity, AccountCallback callback) {
        if (callback.onAccountStart("wechat")) {
            // 1: stopped, as a cancelled sign-in reports it
            callback.onAccountStatus(1, null);
        }
    }

    @Override
    public void release() {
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
    }
}
