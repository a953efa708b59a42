/*
 * Dialog button listener that only cancels the dialog; the ActivityDownloadManager passed to its
 * constructor is not kept.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    CancelDialogListener(ActivityDownloadManager activityDownloadManager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
