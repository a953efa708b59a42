package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Cancels the dialog; the activity argument is not kept.
 */
class MoveDirCancelListener implements DialogInterface.OnClickListener {

    MoveDirCancelListener(ActivitySetDownloadDir activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
