package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Context;

import cn.elvetro.manga.logic.TicketItem;

/**
 * Shows the code of one ticket.
 */
class TicketActionDialog extends AlertDialog {

	TicketActionDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	final void setTicket(TicketItem ticket) {
		setMessage(ticket.ticketId);
	}
}
