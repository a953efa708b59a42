package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import cn.elvetro.manga.service.ServiceModule;

/**
 * Starts the download through the bound service if there is one, then always closes.
 */
class DownloadDialogStartListener implements DialogInterface.OnClickListener {
    final ActivityDownloadDialog dialog;

    DownloadDialogStartListener(ActivityDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        // With no bound service the download is silently skipped but the activity still finishes.
        if (this.dialog.downloadService != null) {
            ((ServiceModule) this.dialog.downloadService).startDownload(this.dialog.downloadUrl);
        }
        this.dialog.finish();
    }
}
