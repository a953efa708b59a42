package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Cancels downloading the selected chapters and gives back the download button.
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {
    final ActivityDetail activity;

    DownloadCancelListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.downloadButton.setEnabled(true);
    }
}
