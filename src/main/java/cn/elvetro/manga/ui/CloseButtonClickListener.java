package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Closes the info screen from its close button.
 */
class CloseButtonClickListener implements View.OnClickListener {
    final ActivityBukaInfo activity;

    CloseButtonClickListener(ActivityBukaInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
