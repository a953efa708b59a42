/*
 * Closes the pay-for-order screen when the dialog button is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class PayForOrderCloseListener implements DialogInterface.OnClickListener {
    final ActivityPayForOrder activity;

    PayForOrderCloseListener(ActivityPayForOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
