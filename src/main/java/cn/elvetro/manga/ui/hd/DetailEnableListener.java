/*
 * Cancels its dialog and then sets the detail screen's download button back to enabled, in that
 * order.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class DetailEnableListener implements DialogInterface.OnClickListener {
    final HDActivityMangaDetail detail;

    DetailEnableListener(HDActivityMangaDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.detail.downloadButton.setEnabled(true);
    }
}
