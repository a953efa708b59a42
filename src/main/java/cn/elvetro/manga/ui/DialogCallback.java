package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.widget.Button;

/**
 * What the recharge dialog reports: a pay button tapped with the picked price, or the dialog
 * cancelled.
 */
interface DialogCallback {
    void onDialogButtonClick(Dialog dialog, Button button, int priceIndex, int payTypeIndex);

    void onDialogCancel(Dialog dialog);
}
