package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the discard dialog and stays in the signature editor.
 */
class CancelDiscardListener implements DialogInterface.OnClickListener {

    CancelDiscardListener(ActivityEditSignature activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
