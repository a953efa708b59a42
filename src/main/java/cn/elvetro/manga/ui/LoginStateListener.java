package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.UserManager;

/**
 * Told when the account was refreshed or logged out: a logged out account closes the screen,
 * otherwise the refresh spinner stops and the score is loaded again.
 */
class LoginStateListener implements UserManager.LogoutListener {
    final ActivityUserInfo activity;

    LoginStateListener(ActivityUserInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onLogout() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            activity.finish();
            return;
        }
        activity.stopRotation();
        if (activity.hasRefreshed) {
            activity.hasRefreshed = false;
            activity.updateScore(-1);
        }
    }
}
