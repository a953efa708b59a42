package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the birthday dialog of older systems without saving.
 */
class LegacyBirthdayCancelListener implements DialogInterface.OnClickListener {

    LegacyBirthdayCancelListener(ActivityEditUserInfo activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
