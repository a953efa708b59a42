/*
 * Dismisses the confirmation dialog first, then passes the stored download manager activity to its
 * static deleteSelectedFiles.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class DownloadManagerClearListener implements DialogInterface.OnClickListener {
    final HDActivityDownloadManager activity;

    DownloadManagerClearListener(HDActivityDownloadManager activityDownloadManager) {
        this.activity = activityDownloadManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HDActivityDownloadManager.deleteSelectedFiles(this.activity);
    }
}
