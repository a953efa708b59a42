/*
 * Dialog handler on the wallet screen for a conversion code. With a valid login it opens
 * ActivityBukaConversionCode with the code in the "code" extra. Otherwise it opens
 * ActivityUserLogin without the code. The dialog is dismissed either way.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;

import cn.elvetro.manga.logic.UserManager;

class WalletConversionCodeListener implements DialogInterface.OnClickListener {
    final String code;
    final ActivityBukaWallet wallet;

    WalletConversionCodeListener(ActivityBukaWallet activityBukaWallet, String code) {
        this.wallet = activityBukaWallet;
        this.code = code;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (UserManager.getInstance().isLoginValid()) {
            Intent intent = new Intent(this.wallet, ActivityBukaConversionCode.class);
            intent.putExtra("code", this.code);
            this.wallet.startActivity(intent);
        } else {
            this.wallet.startActivity(new Intent(this.wallet, ActivityUserLogin.class));
        }
        dialogInterface.dismiss();
    }
}
