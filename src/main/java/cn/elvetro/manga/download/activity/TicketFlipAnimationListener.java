package cn.elvetro.manga.download.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.elvetro.manga.ui.Rotate3dAnimation;

/**
 * Finishes a two-step card flip on the ticket detail screen. When the first rotation ends, it
 * swaps which layout is visible, calls one of the activity's enable setters with true and starts
 * the held Rotate3dAnimation on the newly shown layout. With forward true the front is hidden and
 * the back shown; otherwise the reverse.
 */
class TicketFlipAnimationListener implements Animation.AnimationListener {
    /**
     * Rotation started on the newly visible layout; this is the listener's own field, not the
     * animation argument the callbacks receive.
     */
    final Rotate3dAnimation animation;
    final ActivityUserTicketDetail detail;
    final RelativeLayout flipBackLayout;
    final RelativeLayout flipFrontLayout;
    final boolean forward;

    TicketFlipAnimationListener(ActivityUserTicketDetail activityUserTicketDetail, boolean forward, RelativeLayout flipFrontLayout, RelativeLayout flipBackLayout, Rotate3dAnimation animation) {
        this.detail = activityUserTicketDetail;
        this.forward = forward;
        this.flipFrontLayout = flipFrontLayout;
        this.flipBackLayout = flipBackLayout;
        this.animation = animation;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        if (this.forward) {
            this.flipFrontLayout.setVisibility(View.GONE);
            this.flipBackLayout.setVisibility(View.VISIBLE);
            // Forward flips call setFrontDetailEnabled with true, backward flips
            // setBackQrcodeEnabled.
            ActivityUserTicketDetail.setFrontDetailEnabled(this.detail, true);
            this.flipBackLayout.startAnimation(this.animation);
            return;
        }
        this.flipBackLayout.setVisibility(View.GONE);
        this.flipFrontLayout.setVisibility(View.VISIBLE);
        ActivityUserTicketDetail.setBackQrcodeEnabled(this.detail, true);
        this.flipFrontLayout.startAnimation(this.animation);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }
}
