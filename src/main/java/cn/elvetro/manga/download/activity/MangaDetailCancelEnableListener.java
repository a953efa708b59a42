/*
 * Cancels the dialog and enables the buy button again so the user can retry.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class MangaDetailCancelEnableListener implements DialogInterface.OnClickListener {
    final ActivityMangaDetail detail;

    MangaDetailCancelEnableListener(ActivityMangaDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        this.detail.buyButton.setEnabled(true);
    }
}
