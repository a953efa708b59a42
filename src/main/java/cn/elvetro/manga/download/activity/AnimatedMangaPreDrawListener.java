/*
 * Animates the description view's height after its line limit changes. It works over two pre-draw
 * passes. The first pass records the view's current height and lifts the line limit. The second
 * pass removes the listener and animates from the starting height to the recorded one. The expand
 * button stays disabled while the animation runs.
 */
package cn.elvetro.manga.download.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class AnimatedMangaPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ActivityAnimatedManga manga;
    final int startHeight;

    AnimatedMangaPreDrawListener(ActivityAnimatedManga manga, int startHeight) {
        this.manga = manga;
        this.startHeight = startHeight;
    }

    @Override
    public boolean onPreDraw() {
        // The pendingLoad flag on the activity tells the two passes apart. It is cleared again on
        // the second pass, so the next registration starts fresh.
        if (!this.manga.pendingLoad) {
            this.manga.pendingLoad = true;
            // The height measured at this first pass is stored in maxPlayedChapter and becomes the
            // animation's end value.
            this.manga.maxPlayedChapter = this.manga.descView.getBottom() - this.manga.descView.getTop();
            this.manga.descView.setMaxLines(Integer.MAX_VALUE);
        } else {
            this.manga.pendingLoad = false;
            // Removing the listener here stops later frames from starting more animations.
            this.manga.descView.getViewTreeObserver().removeOnPreDrawListener(this);
            // With startHeight 120 and a recorded 480, each frame sets the layout height to a
            // value between 120 and 480.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(this.startHeight, this.manga.maxPlayedChapter);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentHeight = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = AnimatedMangaPreDrawListener.this.manga.descView.getLayoutParams();
                    layoutParams.height = currentHeight;
                    AnimatedMangaPreDrawListener.this.manga.descView.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Disabling the button stops a tap from starting a second, overlapping
                    // animation.
                    AnimatedMangaPreDrawListener.this.manga.expandButton.setEnabled(false);
                    AnimatedMangaPreDrawListener.this.manga.expandButton.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimatedMangaPreDrawListener.this.manga.expandButton.setEnabled(true);
                    AnimatedMangaPreDrawListener.this.manga.expandButton.setClickable(true);
                    // Once the animation ends, the line limit returns to 2 if the description is
                    // collapsed, or stays unlimited if expanded.
                    AnimatedMangaPreDrawListener.this.manga.descView.setMaxLines(AnimatedMangaPreDrawListener.this.manga.descExpanded ? Integer.MAX_VALUE : 2);
                    ViewGroup.LayoutParams layoutParams = AnimatedMangaPreDrawListener.this.manga.descView.getLayoutParams();
                    // -2 is WRAP_CONTENT, so the view measures itself again instead of keeping the
                    // animated pixel height.
                    layoutParams.height = -2;
                    AnimatedMangaPreDrawListener.this.manga.descView.setLayoutParams(layoutParams);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            valueAnimator.start();
        }
        // Returning false cancels this frame's drawing on both passes, so the view is laid out
        // again before it appears.
        return false;
    }
}
