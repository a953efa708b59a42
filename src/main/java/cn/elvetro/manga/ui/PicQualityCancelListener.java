/*
 * Dialog button listener for the not-logged-in notice: it dismisses the dialog, then calls
 * onConfirm on the callback, which showQualityDialog only supplies when non-null.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;

final class PicQualityCancelListener implements DialogInterface.OnClickListener {
    final DownloadQualityDialog.QualityCallback callback;

    PicQualityCancelListener(DownloadQualityDialog.QualityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        callback.onConfirm();
    }
}
