package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.UserManager;

/**
 * Logs out and closes the account screen, as hd.LogoutClickListener does for the tablet editor.
 */
class LogoutClickListener implements DialogInterface.OnClickListener {
    final ActivityUserInfo activity;

    LogoutClickListener(ActivityUserInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserManager.getInstance().logout(activity);
        activity.finish();
    }
}
