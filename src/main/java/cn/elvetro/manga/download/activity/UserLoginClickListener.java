package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Switches the login screen to its other panel, by passing false.
 */
class UserLoginClickListener implements View.OnClickListener {
    final ActivityUserLogin activity;

    UserLoginClickListener(ActivityUserLogin activityUserLogin) {
        this.activity = activityUserLogin;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ActivityUserLogin.switchPanel(this.activity, false);
    }
}
