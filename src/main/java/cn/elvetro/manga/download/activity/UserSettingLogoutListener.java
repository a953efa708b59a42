/*
 * Logout confirm handler in user settings: it passes the activity to UserManager.logout and then
 * finishes the settings screen, whichever button was pressed.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.UserManager;

class UserSettingLogoutListener implements DialogInterface.OnClickListener {
    final ActivityUserSetting activity;

    UserSettingLogoutListener(ActivityUserSetting activityUserSetting) {
        this.activity = activityUserSetting;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        UserManager.getInstance().logout(this.activity);
        this.activity.finish();
    }
}
