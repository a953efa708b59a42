/*
 * Click listener that finishes the ActivityDeliverDetail it holds when the view is clicked.
 */
package cn.elvetro.manga.ui;

import android.view.View;

class DeliverDetailCloseListener implements View.OnClickListener {
    final ActivityDeliverDetail activity;

    DeliverDetailCloseListener(ActivityDeliverDetail act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
