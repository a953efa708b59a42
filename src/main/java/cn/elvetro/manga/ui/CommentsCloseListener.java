package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Closes the comments screen from the toolbar's navigation button.
 */
class CommentsCloseListener implements View.OnClickListener {
    final ActivityComments activity;

    CommentsCloseListener(ActivityComments activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
