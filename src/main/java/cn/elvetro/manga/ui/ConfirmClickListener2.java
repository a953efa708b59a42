/*
 * Dialog button listener that hands control back to ActivityScreenHelper.onPermissionGranted for
 * its owning activity; the dialog and the button index are ignored.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;

class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    final ActivityScreenHelper owner;

    ConfirmClickListener2(ActivityScreenHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityScreenHelper.onPermissionGranted(owner);
    }
}
