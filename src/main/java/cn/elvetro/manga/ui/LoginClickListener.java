package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityUserLogin;

/**
 * Opens the login screen from the detail screen's "login required" dialog.
 */
class LoginClickListener implements DialogInterface.OnClickListener {
    final ActivityDetail2 activity;

    LoginClickListener(ActivityDetail2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, ActivityUserLogin.class));
    }
}
