package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the exit dialog and stays in the app.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

    ExitCancelListener(ActivityMain activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
