package cn.elvetro.manga.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Animates the app intro from its old height to the height it takes after its line limit changed.
 */
class ExpandTextListener implements ViewTreeObserver.OnPreDrawListener {
    final ActivityApp activity;
    final int oldHeight;

    ExpandTextListener(ActivityApp activity, int oldHeight) {
        this.activity = activity;
        this.oldHeight = oldHeight;
    }

    @Override
    public boolean onPreDraw() {
        activity.introView.getViewTreeObserver().removeOnPreDrawListener(this);
        ValueAnimator animator = ValueAnimator.ofInt(oldHeight, activity.introView.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = activity.introView.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                activity.introView.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = activity.introView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                activity.introView.setLayoutParams(params);
            }
        });
        animator.start();
        return false;
    }
}
