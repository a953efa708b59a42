/*
 * A view click asks the pay-for-order activity to show its exit dialog.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class PayForOrderRetryListener implements View.OnClickListener {
    final ActivityPayForOrder activity;

    PayForOrderRetryListener(ActivityPayForOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showExitDialog();
    }
}
