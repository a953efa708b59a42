package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the "Wi-Fi only" notice shown before all downloads start.
 */
class StartAllListener implements DialogInterface.OnClickListener {

    StartAllListener(ActivityDownload activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
