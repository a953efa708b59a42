/*
 * Closes the user center screen when the view is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class UserCenterCloseListener implements View.OnClickListener {
    final ActivityUserCenter activity;

    UserCenterCloseListener(ActivityUserCenter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
