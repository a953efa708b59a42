package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the running registration.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    final HDActivityRegister register;

    CancelListener(HDActivityRegister register) {
        this.register = register;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (register.logic != null) {
            register.logic.cancel();
        }
    }
}
