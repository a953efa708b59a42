package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Opens the page of the tapped app row, whose tag is the app id.
 */
class AppItemClickListener implements View.OnClickListener {
    final ActivityRelatedRecom activity;

    AppItemClickListener(ActivityRelatedRecom activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAppDetail((Integer) v.getTag());
    }
}
