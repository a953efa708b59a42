package cn.elvetro.manga.ui;

import android.app.Activity;

import cn.elvetro.manga.logic.ThirdPartyLogin;

/**
 * Meizu account sign-in. Stand-in: the Meizu account service is not part of this build, so the
 * provider is not offered and a login reports at once that it was cancelled.
 */
public class MeizuLoginProvider extends ThirdPartyLogin {
    @Override
    public void reset() {
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        // 1: cancelled, as the other providers report it
        callback.onLoginResult(1, null);
    }
}
