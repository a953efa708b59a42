/*
 * Cancels the dialog, opens the download quality dialog, and enables the buy button again.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import cn.elvetro.manga.ui.DownloadQualityDialog;

class MangaDetailCancelListener implements DialogInterface.OnClickListener {
    final ActivityMangaDetail detail;

    MangaDetailCancelListener(ActivityMangaDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        // The detail activity serves both as the context and as the listener for the choice. The
        // other arguments are 0, 0 and false.
        DownloadQualityDialog.showQualityDialog(this.detail, 0, 0, false, this.detail);
        this.detail.buyButton.setEnabled(true);
    }
}
