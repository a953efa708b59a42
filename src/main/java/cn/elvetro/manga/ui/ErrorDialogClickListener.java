package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Loads the score again after it failed.
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final ActivityUserInfo activity;

    ErrorDialogClickListener(ActivityUserInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // a negative score starts a new load
        activity.updateScore(-1);
    }
}
