package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the "Wi-Fi only" notice shown before all downloads start, then asks to start them.
 */
class StartAllListener implements DialogInterface.OnClickListener {
    final ActivityDownload activity;

    StartAllListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DownloadActionPrompt.show(activity, DownloadActionPrompt.START, 0, false, activity);
    }
}
