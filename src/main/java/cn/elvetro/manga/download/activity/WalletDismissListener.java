/*
 * Dialog button handler on the wallet screen that only dismisses the dialog; the activity argument
 * is not kept.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class WalletDismissListener implements DialogInterface.OnClickListener {
    WalletDismissListener(ActivityBukaWallet activityBukaWallet) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
