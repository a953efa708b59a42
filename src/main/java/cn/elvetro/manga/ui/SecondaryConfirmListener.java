/*
 * Dialog button listener that sends the user to the app settings through
 * ActivityScreenHelper.openAppSettings for its owner; the dialog and button are ignored.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;

class SecondaryConfirmListener implements DialogInterface.OnClickListener {
    final ActivityScreenHelper owner;

    SecondaryConfirmListener(ActivityScreenHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityScreenHelper.openAppSettings(owner);
    }
}
