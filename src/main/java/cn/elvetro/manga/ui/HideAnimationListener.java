package cn.elvetro.manga.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Takes a pop-up off the screen once its hide animation ends.
 */
class HideAnimationListener implements Animation.AnimationListener {
    final ViewPop pop;

    HideAnimationListener(ViewPop pop) {
        this.pop = pop;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!pop.isPopShown()) {
            pop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
