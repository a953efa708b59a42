package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Toolbar navigation: closes the login screen, as Back does.
 */
class UserLoginClickListener implements View.OnClickListener {
    final ActivityUserLogin activity;

    UserLoginClickListener(ActivityUserLogin activityUserLogin) {
        this.activity = activityUserLogin;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.closeAndNotify();
    }
}
