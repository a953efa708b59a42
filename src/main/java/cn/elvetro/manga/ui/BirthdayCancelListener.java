package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the birthday picker without saving.
 */
class BirthdayCancelListener implements DialogInterface.OnClickListener {

    BirthdayCancelListener(ActivityEditUserInfo activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
