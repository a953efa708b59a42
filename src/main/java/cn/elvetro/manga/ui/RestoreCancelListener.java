package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the restore question without restoring.
 */
class RestoreCancelListener implements DialogInterface.OnClickListener {

    RestoreCancelListener(ActivityFavBackup activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
