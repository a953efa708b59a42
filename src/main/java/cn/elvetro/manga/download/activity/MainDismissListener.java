package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler on the main screen that only dismisses the dialog; the activity argument
 * is not kept.
 */
class MainDismissListener implements DialogInterface.OnClickListener {
    MainDismissListener(ActivityMain activityMain) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
