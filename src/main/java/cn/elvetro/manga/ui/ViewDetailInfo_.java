/*
 * Subclass of ViewDetailInfo that inflates view_detail_info into itself, then copies the child
 * views into the parent's fields by id and calls initViews. Each constructor registers this view
 * with its own private notifier. The first onFinishInflate inflates the layout and fires that
 * notifier, which calls back onViewChanged with a lookup that goes through this view's
 * findViewById. Later onFinishInflate calls skip inflation and binding and only call the
 * superclass.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewDetailInfo_ extends ViewDetailInfo implements org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Stops a second onFinishInflate from inflating the layout again and duplicating the children.
     */
    private boolean alreadyInflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier holder = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ViewDetailInfo_(Context context) {
        super(context);
        bindAnnotations();
    }

    public ViewDetailInfo_(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindAnnotations();
    }

    public ViewDetailInfo_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindAnnotations();
    }

    /**
     * Makes holder the current notifier only for the registration, then restores the previous one,
     * so only this view's listener goes into holder.
     */
    private void bindAnnotations() {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.holder);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * findViewById returns null for an id the layout lacks; a view of another type makes its cast
     * fail.
     */
    @Override
    public void onViewChanged(final org.androidannotations.api.view.HasViews hasViews) {
        this.detailPanel = (ViewGroup) hasViews.findViewById(R.id.detailPanel);
        this.chapterUpdateHint = (ImageView) hasViews.findViewById(R.id.chapterUpdateHint);
        this.readNextButton = (ImageView) hasViews.findViewById(R.id.readNextButton);
        this.moreButton = (ViewGroup) hasViews.findViewById(R.id.moreButton);
        this.commentButton = (ViewGroup) hasViews.findViewById(R.id.commentButton);
        this.cartoonNameHint = (TextView) hasViews.findViewById(R.id.cartoonNameHint);
        this.updateHint = (TextView) hasViews.findViewById(R.id.updateHint);
        this.btnSubscribe = (Button) hasViews.findViewById(R.id.btnSubscribe);
        this.cartoonAuthorHint = (TextView) hasViews.findViewById(R.id.cartoonAuthorHint);
        this.btnFavorite = (Button) hasViews.findViewById(R.id.btnFavorite);
        this.cartoonState = (TextView) hasViews.findViewById(R.id.cartoonState);
        this.latestChapterList = (LinearLayout) hasViews.findViewById(R.id.latestChapterList);
        this.cartoonCover = (ImageView) hasViews.findViewById(R.id.cartoonCover);
        this.readProgressLayout = (ViewGroup) hasViews.findViewById(R.id.readProgressLayout);
        // Runs only after every field above has been assigned.
        initViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // Passing this as root attaches the inflated children directly to this view.
            inflate(getContext(), R.layout.view_detail_info, this);
            // View.findViewById is final here, so the lookups go through a small HasViews.
            this.holder.notifyViewChanged(new org.androidannotations.api.view.HasViews() {

                @Override
                public View findViewById(int id) {
                    return ViewDetailInfo_.this.findViewById(id);
                }

            });
        }
        // Runs on every call, and after binding on the first one.
        super.onFinishInflate();
    }
}
