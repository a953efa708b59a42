package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Closes the attach account screen from the toolbar's navigation button.
 */
class AttachAccountCloseListener implements View.OnClickListener {
    final ActivityAttachBukaAccount activity;

    AttachAccountCloseListener(ActivityAttachBukaAccount activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
