package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the detail screen's "not enough space" dialog.
 */
class NoSpaceListener implements DialogInterface.OnClickListener {

    NoSpaceListener(ActivityDetail activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
