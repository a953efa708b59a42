package cn.elvetro.manga.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Gives the detail screen's info header the animated height on each frame.
 */
class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ActivityDetail activity;

    HeightUpdateListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (activity.infoView == null) {
            return;
        }
        ViewGroup.LayoutParams params = activity.infoView.getLayoutParams();
        params.height = (Integer) animation.getAnimatedValue();
        activity.infoView.setLayoutParams(params);
    }
}
