package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import app.download.DownloadNotifier;

/**
 * Starts the download (a DownloadNotifier runs it on the service) once the service is bound, then
 * always closes.
 */
class DownloadDialogStartListener implements DialogInterface.OnClickListener {
    final ActivityDownloadDialog dialog;

    DownloadDialogStartListener(ActivityDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // With no bound service the download is silently skipped but the activity still finishes.
        if (this.dialog.downloadService != null) {
            new DownloadNotifier(this.dialog, this.dialog.downloadUrl, this.dialog.mangaName);
        }
        this.dialog.finish();
    }
}
