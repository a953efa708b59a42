/*
 * Pre-draw listener that animates the header's description text to a measured height across two
 * draw passes. On the first pass it records the height the text has at that moment as fullHeight
 * and lifts the line limit. On the second pass it unregisters itself and starts a ValueAnimator
 * from the collapsed height to that recorded height. The header's measuring flag carries state
 * between the two passes. When the animation ends, descExpanded decides the final line limit.
 */
package cn.elvetro.manga.md.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class DescriptionExpandListener implements ViewTreeObserver.OnPreDrawListener {
    final DetailHeaderView header;
    final int collapsedHeight;

    DescriptionExpandListener(DetailHeaderView header, int height) {
        this.header = header;
        this.collapsedHeight = height;
    }

    @Override
    public boolean onPreDraw() {
        // First pass: record the current laid-out height, lift the line limit and return false so
        // this frame is skipped and layout runs again.
        if(!header.measuring){
            header.measuring = true;
            header.fullHeight = header.descTv.getBottom() - header.descTv.getTop();
            header.descTv.setMaxLines(Integer.MAX_VALUE);
            return false;
        }
        else{
            // Second pass: clear the flag and unregister, so later frames are not intercepted and
            // the next toggle starts again from the first pass.
            header.measuring = false;
            header.descTv.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        //start animator
        header.animator = ValueAnimator.ofInt(collapsedHeight, header.fullHeight);
        // Each step writes the animated height into the layout params and reapplies them, so the
        // text view lays out at that exact height.
        header.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newValue = (Integer)(animation.getAnimatedValue());
                ViewGroup.LayoutParams lp = header.descTv.getLayoutParams();
                lp.height = newValue;
                header.descTv.setLayoutParams(lp);
            }
        });

        header.animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Taps on the description are ignored while its height is animating.
                header.descTv.setEnabled(false);
                header.descTv.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                header.descTv.setEnabled(true);
                header.descTv.setClickable(true);
                // Unlimited lines when expanded and three otherwise; the height then returns to
                // WRAP_CONTENT so the text sizes itself again.
                header.descTv.setMaxLines(header.descExpanded?Integer.MAX_VALUE : 3);

                ViewGroup.LayoutParams lp = header.descTv.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                header.descTv.setLayoutParams(lp);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        header.animator.start();

        // This frame is cancelled too; the animator's updates drive the following draws.
        return false;
    }
}
