package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Closes the chapter list.
 */
class StandbyChaptersBackListener implements View.OnClickListener {
    final ActivityStandbySiteChapters activity;

    StandbyChaptersBackListener(ActivityStandbySiteChapters activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
