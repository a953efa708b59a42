/*
 * Animates the height of the physical-goods description text over two pre-draw passes that share
 * state through the activity's loaded flag. The first pass records the view's current laid-out
 * height, lifts its line limit and cancels that draw. The second unregisters the listener and runs
 * a ValueAnimator from initialHeight to the recorded height, setting the layout height on each
 * frame. The expand control is disabled while the animation runs, and afterwards the view returns
 * to wrap-content.
 */
package cn.elvetro.manga.download.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ExpandTextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ActivityPhysicalGoods activity;
    /**
     * Pixel height the animation starts from, given by the caller.
     */
    final int initialHeight;

    ExpandTextPreDrawListener(ActivityPhysicalGoods activityPhysicalGoods, int i) {
        this.activity = activityPhysicalGoods;
        this.initialHeight = i;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public boolean onPreDraw() {
        if (!this.activity.loaded) {
            this.activity.loaded = true;
            // descLineCount gets a pixel height, bottom minus top, not a line count; it becomes
            // the animator's end value.
            this.activity.descLineCount = this.activity.descText.getBottom() - this.activity.descText.getTop();
            this.activity.descText.setMaxLines(Integer.MAX_VALUE);
            // Returning false cancels this frame's draw, so the next pre-draw pass reaches the
            // animating branch with loaded now true.
            return false;
        }
        this.activity.loaded = false;
        // Removed before animating, so the layout changes made on each animation frame do not run
        // this listener again.
        this.activity.descText.getViewTreeObserver().removeOnPreDrawListener(this);
        ValueAnimator duration = ValueAnimator.ofInt(this.initialHeight, this.activity.descLineCount);
        duration.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams = ExpandTextPreDrawListener.this.activity.descText.getLayoutParams();
                layoutParams.height = intValue;
                ExpandTextPreDrawListener.this.activity.descText.setLayoutParams(layoutParams);
            }
        });
        duration.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
                ExpandTextPreDrawListener.this.activity.expandText.setEnabled(false);
                ExpandTextPreDrawListener.this.activity.expandText.setClickable(false);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                ExpandTextPreDrawListener.this.activity.expandText.setEnabled(true);
                ExpandTextPreDrawListener.this.activity.expandText.setClickable(true);
                // At the end the line limit follows the activity's expanded flag, 5 lines when
                // collapsed. Height -2 (WRAP_CONTENT) then lets the view size itself again.
                ExpandTextPreDrawListener.this.activity.descText.setMaxLines(ExpandTextPreDrawListener.this.activity.expanded ? Integer.MAX_VALUE : 5);
                ViewGroup.LayoutParams layoutParams = ExpandTextPreDrawListener.this.activity.descText.getLayoutParams();
                layoutParams.height = -2;
                ExpandTextPreDrawListener.this.activity.descText.setLayoutParams(layoutParams);
            }
        });
        duration.start();
        return false;
    }
}
