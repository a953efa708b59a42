package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the ticket in the middle of the gallery as the one that save and share act on.
 */
class TicketSelectListener implements AdapterView.OnItemSelectedListener {
	final ActivityUserTicket activity;

	TicketSelectListener(ActivityUserTicket activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.currentPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
