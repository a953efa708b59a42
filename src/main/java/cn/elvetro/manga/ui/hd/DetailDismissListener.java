/*
 * Button handler that only dismisses its dialog; the detail activity given to the constructor is
 * not kept.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class DetailDismissListener implements DialogInterface.OnClickListener {
    DetailDismissListener(HDActivityMangaDetail detail) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
