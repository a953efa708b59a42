package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Empties the search box.
 */
class ClearButtonClickListener implements View.OnClickListener {
    final ActivitySearch2 activity;

    ClearButtonClickListener(ActivitySearch2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearSearchText();
    }
}
