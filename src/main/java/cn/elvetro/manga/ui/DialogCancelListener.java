package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the detail screen's balance dialog without buying.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {

    DialogCancelListener(ActivityDetail2 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
