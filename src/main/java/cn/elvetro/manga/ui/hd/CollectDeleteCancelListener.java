package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

/**
 * Just cancels the clear-history confirm dialog; nothing is removed. The view passed in is not
 * kept.
 */
class CollectDeleteCancelListener implements DialogInterface.OnClickListener {
    CollectDeleteCancelListener(HDViewUserManga manga) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
