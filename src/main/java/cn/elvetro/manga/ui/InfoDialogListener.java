package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the profile info dialog.
 */
class InfoDialogListener implements DialogInterface.OnClickListener {

    InfoDialogListener(ActivityEditUserInfo activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
