/*
 * Binds the views of a DetailHeaderView's inflated layout to its fields and wires five click or
 * touch handlers to its methods, using Butter Knife's Utils lookups. The constructor fills every
 * field. It also keeps each view that got a listener in its own field, so unbind() can later
 * detach those listeners. unbind() nulls the target's fields first and then clears the listeners.
 * It may run only once: a second call finds target already null and throws.
 */
package cn.elvetro.manga.md.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class DetailHeaderView_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind(); a null value here is how unbind() detects a
     * repeated call.
     */
    private DetailHeaderView target;
    /**
     * Only views that received a listener are kept, so unbind() can remove exactly those five
     * listeners; the other bound views need no reference here.
     */
    private View favView;
    private View readView;
    private View descView;
    private View ratingBarView;
    private View noticeLayoutView;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public DetailHeaderView_ViewBinding(final DetailHeaderView detailHeaderView, View view) {
        this.target = detailHeaderView;
        // One lookup serves both the favTv field and the click listener; the view is found once
        // and cast afterwards.
        View a2 = Utils.findRequiredView(view, R.id.detailFavTv, "field 'favTv' and method 'onClickFav'");
        detailHeaderView.favTv = Utils.castView(a2, R.id.detailFavTv, "field 'favTv'", TextView.class);
        this.favView = a2;
        // DebouncingOnClickListener filters rapid repeat clicks, so a fast double tap reaches
        // onClickFav only once.
        a2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                detailHeaderView.onClickFav();
            }
        });
        View a3 = Utils.findRequiredView(view, R.id.detailReadTv, "field 'readTv' and method 'onClickReadLayout'");
        detailHeaderView.readTv = Utils.castView(a3, R.id.detailReadTv, "field 'readTv'", TextView.class);
        this.readView = a3;
        a3.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                detailHeaderView.onClickReadLayout();
            }
        });
        detailHeaderView.titleTv = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleTv'", TextView.class);
        detailHeaderView.authorTv = Utils.findRequiredViewAsType(view, R.id.detailAuthorNameTv, "field 'authorTv'", TextView.class);
        detailHeaderView.updateTv = Utils.findRequiredViewAsType(view, R.id.detailUpdateTv, "field 'updateTv'", TextView.class);
        View a4 = Utils.findRequiredView(view, R.id.detailDescTv, "field 'descTv' and method 'onClickDescLayout'");
        detailHeaderView.descTv = Utils.castView(a4, R.id.detailDescTv, "field 'descTv'", TextView.class);
        this.descView = a4;
        a4.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                detailHeaderView.onClickDescLayout();
            }
        });
        detailHeaderView.popularTv = Utils.findRequiredViewAsType(view, R.id.detailPopularTv, "field 'popularTv'", TextView.class);
        View a5 = Utils.findRequiredView(view, R.id.detailRatingBar, "field 'ratingBarRb' and method 'onClickRateLayout'");
        detailHeaderView.ratingBarRb = Utils.castView(a5, R.id.detailRatingBar, "field 'ratingBarRb'", RatingBar.class);
        this.ratingBarView = a5;
        // The rating bar gets a touch listener instead of a click listener, and
        // onClickRateLayout's boolean is returned unchanged. True consumes the event, so the
        // RatingBar's own handling never sees it; false lets the bar handle the touch as usual.
        a5.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return detailHeaderView.onClickRateLayout(motionEvent);
            }
        });
        detailHeaderView.vipTipsTv = Utils.findRequiredViewAsType(view, R.id.vipTipsTv, "field 'vipTipsTv'", TextView.class);
        detailHeaderView.tagLayout = Utils.findRequiredViewAsType(view, R.id.detailTagLayout, "field 'tagLayout'", MaxLineFlowTagLayout.class);
        detailHeaderView.freeReadRl = Utils.findRequiredViewAsType(view, R.id.freeReadRl, "field 'freeReadRl'", RelativeLayout.class);
        detailHeaderView.freeReadTv = Utils.findRequiredViewAsType(view, R.id.freeReadTv, "field 'freeReadTv'", TextView.class);
        detailHeaderView.freeReadHelpIv = Utils.findRequiredViewAsType(view, R.id.freeReadHelpIv, "field 'freeReadHelpIv'", ImageView.class);
        detailHeaderView.freeReadStatusTv = Utils.findRequiredViewAsType(view, R.id.freeReadStatusTv, "field 'freeReadStatusTv'", TextView.class);
        detailHeaderView.line_4_d_5 = Utils.findRequiredView(view, R.id.line_4_d_5, "field 'line_4_d_5'");
        detailHeaderView.freeReadLine = Utils.findRequiredView(view, R.id.line_4_d_5, "field 'freeReadLine'");
        detailHeaderView.rewardedAdRl = Utils.findRequiredViewAsType(view, R.id.rewardedAdRl, "field 'rewardedAdRl'", RelativeLayout.class);
        detailHeaderView.rewardedAdTv = Utils.findRequiredViewAsType(view, R.id.rewardedAdTv, "field 'rewardedAdTv'", TextView.class);
        detailHeaderView.rewardedAdHelpIv = Utils.findRequiredViewAsType(view, R.id.rewardedAdHelpIv, "field 'rewardedAdHelpIv'", ImageView.class);
        detailHeaderView.rewardedAdStatusTv = Utils.findRequiredViewAsType(view, R.id.rewardedAdStatusTv, "field 'rewardedAdStatusTv'", TextView.class);
        // Both tips lines are bound as plain View, with no cast to a narrower type.
        detailHeaderView.tipsMiddleLineTv = Utils.findRequiredView(view, R.id.tipsMiddleLineTv, "field 'tipsMiddleLineTv'");
        detailHeaderView.tipsBottomLineTv = Utils.findRequiredView(view, R.id.tipsBottomLineTv, "field 'tipsBottomLineTv'");
        detailHeaderView.limitTimeFreeTv = Utils.findRequiredViewAsType(view, R.id.limitTimeFreeTv, "field 'limitTimeFreeTv'", TextView.class);
        detailHeaderView.blurBackSdv = Utils.findRequiredViewAsType(view, R.id.blurBackSdv, "field 'blurBackSdv'", SimpleDraweeView.class);
        detailHeaderView.blurForeIv = Utils.findRequiredViewAsType(view, R.id.blurForeIv, "field 'blurForeIv'", ImageView.class);
        detailHeaderView.adGroup = Utils.findRequiredViewAsType(view, R.id.adGroup, "field 'adGroup'", Group.class);
        detailHeaderView.adBannerView = Utils.findRequiredViewAsType(view, R.id.ad_banner_view, "field 'adBannerView'", BukaGDTBannerView.class);
        View a6 = Utils.findRequiredView(view, R.id.detailNoticeLayout, "field 'noticeLayout' and method 'onClickNoticeLayout'");
        detailHeaderView.noticeLayout = Utils.castView(a6, R.id.detailNoticeLayout, "field 'noticeLayout'", LinearLayout.class);
        this.noticeLayoutView = a6;
        a6.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                detailHeaderView.onClickNoticeLayout();
            }
        });
        detailHeaderView.noticeIcon = Utils.findRequiredViewAsType(view, R.id.noticeIcon, "field 'noticeIcon'", SimpleDraweeView.class);
        detailHeaderView.noticeText = Utils.findRequiredViewAsType(view, R.id.detailNoticeTv, "field 'noticeText'", TextView.class);
        // noticeLine is found under id line3 and kept as a plain View.
        detailHeaderView.noticeLine = Utils.findRequiredView(view, R.id.line3, "field 'noticeLine'");
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        DetailHeaderView detailHeaderView = this.target;
        if (detailHeaderView != null) {
            // Clearing target before anything else means any later call goes straight to the
            // exception.
            this.target = null;
            detailHeaderView.favTv = null;
            detailHeaderView.readTv = null;
            detailHeaderView.titleTv = null;
            detailHeaderView.authorTv = null;
            detailHeaderView.updateTv = null;
            detailHeaderView.descTv = null;
            detailHeaderView.popularTv = null;
            detailHeaderView.ratingBarRb = null;
            detailHeaderView.vipTipsTv = null;
            detailHeaderView.tagLayout = null;
            detailHeaderView.freeReadRl = null;
            detailHeaderView.freeReadTv = null;
            detailHeaderView.freeReadHelpIv = null;
            detailHeaderView.freeReadStatusTv = null;
            detailHeaderView.line_4_d_5 = null;
            detailHeaderView.freeReadLine = null;
            detailHeaderView.rewardedAdRl = null;
            detailHeaderView.rewardedAdTv = null;
            detailHeaderView.rewardedAdHelpIv = null;
            detailHeaderView.rewardedAdStatusTv = null;
            detailHeaderView.tipsMiddleLineTv = null;
            detailHeaderView.tipsBottomLineTv = null;
            detailHeaderView.limitTimeFreeTv = null;
            detailHeaderView.blurBackSdv = null;
            detailHeaderView.blurForeIv = null;
            detailHeaderView.adGroup = null;
            detailHeaderView.adBannerView = null;
            detailHeaderView.noticeLayout = null;
            detailHeaderView.noticeIcon = null;
            detailHeaderView.noticeText = null;
            detailHeaderView.noticeLine = null;
            // The five listener views are non-null here, because the constructor either set all of
            // them or threw before returning.
            this.favView.setOnClickListener(null);
            this.favView = null;
            this.readView.setOnClickListener(null);
            this.readView = null;
            this.descView.setOnClickListener(null);
            this.descView = null;
            this.ratingBarView.setOnTouchListener(null);
            this.ratingBarView = null;
            this.noticeLayoutView.setOnClickListener(null);
            this.noticeLayoutView = null;
            return;
        }
        // Reached only when target is already null, that is, on a second unbind().
        throw new IllegalStateException("Bindings already cleared.");
    }
}
