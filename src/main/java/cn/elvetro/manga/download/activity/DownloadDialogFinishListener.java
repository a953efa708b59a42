/*
 * Closes the download dialog activity when its button is pressed, without starting any download.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class DownloadDialogFinishListener implements DialogInterface.OnClickListener {
    final ActivityDownloadDialog dialog;

    DownloadDialogFinishListener(ActivityDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.finish();
    }
}
