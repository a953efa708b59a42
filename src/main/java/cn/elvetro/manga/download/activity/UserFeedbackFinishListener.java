/*
 * A click closes the user feedback screen without any other step.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

public final class UserFeedbackFinishListener implements View.OnClickListener {

    public final ActivityUserFeedback feedback;

    @Override
    public final void onClick(View view) {
        feedback.finish();
    }

    public UserFeedbackFinishListener(ActivityUserFeedback feedback) {
        this.feedback = feedback;
    }
}
