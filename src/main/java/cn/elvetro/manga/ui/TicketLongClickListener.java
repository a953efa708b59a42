package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.elvetro.manga.logic.TicketItem;

/**
 * A long press on a ticket offers to save and share its picture (ticket action 2).
 */
class TicketLongClickListener implements AdapterView.OnItemLongClickListener {
	final ActivityUserTicket activity;

	TicketLongClickListener(ActivityUserTicket activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.tickets == null || position < 0 || position >= activity.tickets.size()) {
			return false;
		}
		activity.currentPosition = position;
		activity.onTicketAction(position, ((TicketItem) activity.tickets.get(position)).ticketId, 2);
		return true;
	}
}
