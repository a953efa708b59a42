package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Shows the comments screen's loading indicator while the list loads, and its empty view when the
 * list has no comments.
 */
class CommentsListListener implements ViewNetListBase.ListStateListener {
    final ActivityComments activity;

    CommentsListListener(ActivityComments activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadStart() {
        activity.emptyView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadSuccess() {
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onEmpty() {
        activity.loadingView.setVisibility(View.GONE);
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
