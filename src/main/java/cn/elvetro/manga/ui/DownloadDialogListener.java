package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Buy" in the detail screen's balance dialog: opens the recharge screen. The account status and
 * the wanted action (read a chapter, or download) are not needed for that.
 */
class DownloadDialogListener implements DialogInterface.OnClickListener {
    final ActivityDetail2 activity;

    DownloadDialogListener(ActivityDetail2 activity, int status, boolean download, int action) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, ActivityBukaRecharge.class));
    }
}
