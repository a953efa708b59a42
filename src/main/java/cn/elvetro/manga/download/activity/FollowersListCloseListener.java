/*
 * Closes the followers list screen when the view is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class FollowersListCloseListener implements View.OnClickListener {
    final ActivityFollowersList activity;

    FollowersListCloseListener(ActivityFollowersList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
