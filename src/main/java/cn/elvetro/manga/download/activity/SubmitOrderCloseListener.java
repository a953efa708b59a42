/*
 * Closes the submit-order screen when the view is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class SubmitOrderCloseListener implements View.OnClickListener {
    final ActivitySubmitOrder activity;

    SubmitOrderCloseListener(ActivitySubmitOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
