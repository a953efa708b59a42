package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system notification settings of this app, so the user can turn notifications on.
 */
class MainNotificationSettingsListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    MainNotificationSettingsListener(ActivityMain activityMain) {
        this.activity = activityMain;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.activity.getPackageName());
        this.activity.startActivity(intent);
        dialogInterface.dismiss();
    }
}
