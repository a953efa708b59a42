package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Negative-button handler of the level notice: closes the dialog and reports the shortfall.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DownloadQualityDialog.QualityCallback callback;
    final int type;
    final int index;

    ConfirmClickListener(DownloadQualityDialog.QualityCallback callback, int type, int index) {
        this.callback = callback;
        this.type = type;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        callback.onInsufficient(type, index);
    }
}
