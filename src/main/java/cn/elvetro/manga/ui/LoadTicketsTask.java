package cn.elvetro.manga.ui;

import android.view.View;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.ItemListResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.TicketDao;

/**
 * Downloads the user's tickets (func_getuserticket), stores them and shows the stored list; a
 * failed download leaves the stored tickets on screen with the error's hint.
 */
class LoadTicketsTask extends ThreadPoolTask<Object, Void, ItemListResponse> {
	final ActivityUserTicket activity;
	final int uid;
	final String userKey;

	LoadTicketsTask(ActivityUserTicket activity, int uid, String userKey) {
		this.activity = activity;
		this.uid = uid;
		this.userKey = userKey;
	}

	void start(Object... params) {
		executeOnThreadPool(params);
	}

	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected ItemListResponse doInBackground(Object... params) {
		ItemListResponse response = new MangaApi().getUserTickets(uid, userKey);
		if (response != null && response.retCode == 0 && response.items != null) {
			TicketDao dao = new TicketDao(activity);
			dao.saveTickets(response.items);
			dao.close();
		}
		return response;
	}

	@Override
	protected void onPostExecute(ItemListResponse response) {
		if (activity.ticketManager == null) {
			return;
		}
		activity.progressBar.setVisibility(View.GONE);
		if (response != null && response.retCode == 0) {
			activity.tickets = activity.ticketManager.getTickets(uid);
			activity.ticketAdapter.notifyDataSetChanged();
		}
		activity.updateEmptyView(response == null ? -1 : response.retCode);
	}
}
