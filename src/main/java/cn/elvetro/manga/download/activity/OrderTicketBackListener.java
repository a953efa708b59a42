package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Toolbar back for ActivityOrderTicket: the click goes through onBackPressed, so any back handling
 * the activity overrides runs instead of a plain finish.
 */
public final class OrderTicketBackListener implements View.OnClickListener {
    public final ActivityOrderTicket activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public OrderTicketBackListener(ActivityOrderTicket activityOrderTicket) {
        this.activity = activityOrderTicket;
    }
}
