/*
 * Cancels the dialog, then opens the download quality dialog with the detail screen as both its
 * context and its listener, and finally re-enables the download button.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.ui.DownloadQualityDialog;

class DetailRetryListener implements DialogInterface.OnClickListener {
    final HDActivityMangaDetail detail;

    DetailRetryListener(HDActivityMangaDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        DownloadQualityDialog.showQualityDialog(this.detail, 0, 0, false, this.detail);
        this.detail.downloadButton.setEnabled(true);
    }
}
