package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Cancels the bookmark delete dialog.
 */
class CancelBookmarkListener implements DialogInterface.OnClickListener {

    CancelBookmarkListener(ActivityBookmark activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
