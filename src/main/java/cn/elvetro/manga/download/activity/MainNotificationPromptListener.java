package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.AppPrefs;

/**
 * Dialog handler that stores the current time in milliseconds under "promptOpenNotificationTime"
 * in the app preferences. It then dismisses the dialog, whichever button was pressed.
 */
class MainNotificationPromptListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    MainNotificationPromptListener(ActivityMain activityMain) {
        this.activity = activityMain;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        AppPrefs.getInstance().getPrefsEditor(this.activity).putLong("promptOpenNotificationTime", System.currentTimeMillis()).apply();
        dialogInterface.dismiss();
    }
}
