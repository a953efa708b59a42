/*
 * Resets the payment view's state whenever the dialog is dismissed, however it was closed.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class MangaDetailDismissRefreshListener implements DialogInterface.OnDismissListener {
    final ActivityMangaDetail detail;

    MangaDetailDismissRefreshListener(ActivityMangaDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.detail.payView.resetState();
    }
}
