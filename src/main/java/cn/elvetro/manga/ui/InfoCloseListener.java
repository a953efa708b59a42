package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Closes the about screen from the toolbar's navigation button.
 */
class InfoCloseListener implements View.OnClickListener {
    final ActivityBukaInfo2 activity;

    InfoCloseListener(ActivityBukaInfo2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
