package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Exit dialog handler on the main screen, for any button. When the check box exists and is ticked,
 * only the activity is finished. When it is null or unticked, ActivityMain.exitApp runs instead.
 */
class MainExitDialogListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;
    final CheckBox checkBox;

    MainExitDialogListener(ActivityMain activityMain, CheckBox checkBox) {
        this.activity = activityMain;
        this.checkBox = checkBox;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.checkBox != null && this.checkBox.isChecked()) {
            this.activity.finish();
        } else {
            this.activity.exitApp();
        }
    }
}
