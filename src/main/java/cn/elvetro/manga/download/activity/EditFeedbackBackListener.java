package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Toolbar back for ActivityEditFeedback: the click goes through onBackPressed, so any back
 * handling the activity overrides runs instead of a plain finish.
 */
public final class EditFeedbackBackListener implements View.OnClickListener {
    public final ActivityEditFeedback activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public EditFeedbackBackListener(ActivityEditFeedback activityEditFeedback) {
        this.activity = activityEditFeedback;
    }
}
