/*
 * Back button for the ticket detail screen: a click finishes ActivityUserTicketDetail directly
 * instead of going through onBackPressed.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class UserTicketDetailBackListener implements View.OnClickListener {
    final ActivityUserTicketDetail activity;

    UserTicketDetailBackListener(ActivityUserTicketDetail activityUserTicketDetail) {
        this.activity = activityUserTicketDetail;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
