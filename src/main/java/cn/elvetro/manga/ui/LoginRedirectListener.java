/*
 * Dialog button listener that opens the user login screen through ActivityUserLogin.start, using
 * the ActivitySubComment it holds as the starting context; which button was pressed is not
 * checked.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import cn.elvetro.manga.download.activity.ActivityUserLogin;

public final class LoginRedirectListener implements DialogInterface.OnClickListener {

    public final ActivitySubComment activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityUserLogin.start(this.activity);
    }

    public LoginRedirectListener(ActivitySubComment activitySubComment) {
        this.activity = activitySubComment;
    }
}
