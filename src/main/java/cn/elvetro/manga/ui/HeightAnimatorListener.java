package cn.elvetro.manga.ui;

import android.animation.Animator;
import android.view.View;

/**
 * At the end of the info header's shrink into download mode, the header is hidden and the
 * download bar shown, and the top bar's action stays off until download mode ends.
 */
class HeightAnimatorListener implements Animator.AnimatorListener {
    final ActivityDetail activity;

    HeightAnimatorListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.topBar.getActView().setEnabled(false);
        activity.topBar.getActView().setClickable(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.infoView == null) {
            return;
        }
        activity.infoView.setVisibility(activity.inDownloadMode ? View.INVISIBLE : View.VISIBLE);
        activity.bottomLayout.setVisibility(activity.inDownloadMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
