package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Leaves the app from the exit dialog of the main tab host.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    ExitConfirmListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
