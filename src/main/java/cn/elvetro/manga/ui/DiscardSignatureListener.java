package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Leaves the signature editor without saving.
 */
class DiscardSignatureListener implements DialogInterface.OnClickListener {
    final ActivityEditSignature activity;

    DiscardSignatureListener(ActivityEditSignature activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
