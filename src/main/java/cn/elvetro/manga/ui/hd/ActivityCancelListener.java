/*
 * Button handler that only cancels the dialog it is attached to; the activity passed to the
 * constructor is not kept.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnClickListener {
    ActivityCancelListener(HDActivityDownloadManager activityDownloadManager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
