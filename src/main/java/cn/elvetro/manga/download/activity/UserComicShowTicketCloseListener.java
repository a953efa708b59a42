/*
 * Closes the ActivityUserComicShowTicketList screen when the view is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class UserComicShowTicketCloseListener implements View.OnClickListener {
    final ActivityUserComicShowTicketList activity;

    UserComicShowTicketCloseListener(ActivityUserComicShowTicketList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
