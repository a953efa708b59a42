/*
 * Animates the height of the header's blurred background: each animation frame writes the animated
 * integer into the held layout params and asks that background view to lay out again.
 */
package cn.elvetro.manga.md.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeaderHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final DetailHeaderView header;
    final ViewGroup.LayoutParams params;

    HeaderHeightListener(DetailHeaderView header, ViewGroup.LayoutParams params) {
        this.header = header;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an animator that produces Integer values, as ValueAnimator.ofInt does.
        int value = (int) animation.getAnimatedValue();
        params.height = value;
        header.blurBackSdv.requestLayout();
    }
}
