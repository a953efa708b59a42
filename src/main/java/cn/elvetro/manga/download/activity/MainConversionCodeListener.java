/*
 * Dialog handler on the main screen for a conversion code. With a valid login it opens
 * ActivityBukaConversionCode with the code in the "code" extra. Otherwise it opens
 * ActivityUserLogin without the code. The dialog is dismissed either way.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;

import cn.elvetro.manga.logic.UserManager;

class MainConversionCodeListener implements DialogInterface.OnClickListener {
    final String code;
    final ActivityMain main;

    MainConversionCodeListener(ActivityMain activityMain, String code) {
        this.main = activityMain;
        this.code = code;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (UserManager.getInstance().isLoginValid()) {
            Intent intent = new Intent(this.main, ActivityBukaConversionCode.class);
            intent.putExtra("code", this.code);
            this.main.startActivity(intent);
        } else {
            this.main.startActivity(new Intent(this.main, ActivityUserLogin.class));
        }
        dialogInterface.dismiss();
    }
}
