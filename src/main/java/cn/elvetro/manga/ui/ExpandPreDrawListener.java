package cn.elvetro.manga.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once the description is laid out at its new line limit, animates its height from the old one
 * to the new one.
 */
class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ViewDetailInfo detailView;
    final int oldHeight;

    ExpandPreDrawListener(ViewDetailInfo viewDetailInfo, int oldHeight) {
        this.detailView = viewDetailInfo;
        this.oldHeight = oldHeight;
    }

    @Override
    public boolean onPreDraw() {
        detailView.descView.getViewTreeObserver().removeOnPreDrawListener(this);
        final int newHeight = detailView.descView.getHeight();
        if (detailView.expandAnimator != null)
            detailView.expandAnimator.cancel();
        detailView.expandAnimator = ValueAnimator.ofInt(oldHeight, newHeight);
        detailView.expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = detailView.descView.getLayoutParams();
                params.height = animation.getAnimatedFraction() < 1f ? (Integer) animation.getAnimatedValue()
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                detailView.descView.setLayoutParams(params);
            }
        });
        detailView.expandAnimator.start();
        return true;
    }
}
