package cn.elvetro.manga.md.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Applies each animated height to the detail header's blurred background.
 */
class HeaderHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DetailHeaderView header;
    final ViewGroup.LayoutParams params;

    HeaderHeightUpdateListener(DetailHeaderView header, ViewGroup.LayoutParams params) {
        this.header = header;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.height = (Integer) animation.getAnimatedValue();
        header.blurBackSdv.setLayoutParams(params);
    }
}
