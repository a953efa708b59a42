package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the detail screen's network error dialog.
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {

    ErrorDialogListener(ActivityDetail2 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
