/*
 * Button handler that only cancels the dialog; the manga view passed to the constructor is not
 * kept.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class MangaCancelListener implements DialogInterface.OnClickListener {
    MangaCancelListener(HDViewUserManga manga) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
