/*
 * Shows the signed-in user's show tickets as a list, one row per comic with its ticket count,
 * validity and a link to the ticket detail screen. onCreate fills the list at once from the counts
 * cached in TicketDao, then starts TicketLoadTask, which fetches the tickets with the user id and
 * key, saves them through the same DAO and re-reads the counts. ticketCounts and tickets are
 * shared by the activity, the adapter and the task, and are always replaced together so every
 * listed comic has a count. refreshEmptyView switches between the list and an empty view whose
 * message depends on the result code.
 */
package cn.elvetro.manga.download.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.badge.BadgeCounter;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import butterknife.R;
import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.ComicDetail2;
import cn.elvetro.manga.logic.ItemListResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.TicketDao;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import app.util.BukaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ActivityUserComicShowTicketList extends BukaTranslucentActivity {

	private ListView listView;
	private ProgressBar progressBar;
	private EmptyView emptyView;
	private TicketAdapter adapter;
	private TicketDao ticketRepository;

	private Map<ComicDetail2, Integer> ticketCounts;
	private List<ComicDetail2> tickets;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131492985);

		// finish() does not stop onCreate, so return here before the lines below read the user.
		if (!UserManager.getInstance().isLoginValid()) {

			finish();
			return;
		}

		userId = UserManager.getInstance().getUser().getUserId();
		ticketRepository = new TicketDao(this);
		// Cached counts are read before any network call, so the list already has rows to show
		// while the load task runs.
		ticketCounts = ticketRepository.getShowTicketCounts(userId);
		tickets = collectTickets();

		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new UserComicShowTicketCloseListener(this));

		listView = findViewById(R.id.ticket_list_view);
		progressBar = findViewById(R.id.progressbar);
		emptyView = findViewById(R.id.empty_view);
		adapter = new TicketAdapter();
		listView.setAdapter(adapter);

		final String token = UserManager.getInstance().getUser().getUserKey();
		// The task keeps its own copies of the user id and key rather than reading UserManager
		// again.
		new TicketLoadTask(userId, token).executeOnThreadPool(new Void[0]);

		BadgeCounter.getInstance().setTicketTipsFlag(this, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ticketRepository stays null when onCreate returned early for an invalid login, so it is
		// closed only if it was created.
		if (ticketRepository != null) {
			ticketRepository.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Takes the keys of ticketCounts, so each comic appears once and row positions follow the
	 * map's iteration order; an empty map gives an empty list.
	 */
	private List<ComicDetail2> collectTickets() {
		List<ComicDetail2> comics = new ArrayList<>();
		for (Map.Entry<ComicDetail2, Integer> ticket : ticketCounts.entrySet()) {
			comics.add(ticket.getKey());
		}
		return comics;
	}

	// A ticket is still valid while the current time has not passed its end time
	private boolean isTicketValid(String endTime) {
		Date now = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// An end time equal to the current millisecond still counts as valid, while one that fails
		// to parse counts as expired and shows the expired mark.
		try {
			Date end = format.parse(endTime);
			return now.getTime() <= end.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Static, with the activity passed in; it returns early when emptyView was never found, and
	 * when rows exist the list stays visible whatever retCode is, so a failed refresh keeps the
	 * cached rows.
	 */
	static void refreshEmptyView(ActivityUserComicShowTicketList activity, int retCode) {
		if (activity.emptyView == null) {
			return;
		}

		if (activity.tickets == null || activity.tickets.isEmpty()) {
			activity.listView.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);

			// -1 is what the load task passes for a null response and 0 is a successful reply that
			// left no rows; 301 has its own text, and any other code, such as 500, is formatted
			// into the default message.
			switch (retCode) {
				default:
					activity.emptyView.setEmptyText(String.format(activity.getString(2131690936), retCode));
					break;
				case -1:
					activity.emptyView.setEmptyText(2131690937);
					break;
				case 0:
					activity.emptyView.setEmptyText(2131690939);
					break;
				case 301:
					activity.emptyView.setEmptyText(2131690938);
					break;
			}
		} else {
			activity.listView.setVisibility(View.VISIBLE);
			activity.emptyView.setVisibility(View.GONE);
		}
	}

	class TicketViewHolder {
		TextView titleView;
		TextView descView;
		TextView countView;
		TextView timeView;
		ImageView coverView;
		ImageView expiredView;

		View actionView;
	}

	class TicketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tickets == null ? 0 : tickets.size();
		}

		@Override
		public Object getItem(int itemId) {
			if (tickets != null && itemId < tickets.size()) {
				return tickets.get(itemId);
			}

			return null;
		}

		@Override
		public long getItemId(int itemId) {
			if (tickets != null && itemId < tickets.size()) {
				return itemId;
			}

			return 0;
		}

		@Override
		public View getView(int itemId, View convertView, ViewGroup parent) {

			TicketViewHolder holder = null;

			View view = convertView;
			// A row is inflated only when no recycled view is given; the holder stored in the tag
			// spares the findViewById calls when a view is reused.
			if (view == null) {
				holder = new TicketViewHolder();;

				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(2131493415, parent, false);

				LinearLayout itemView = view.findViewById(R.id.item_root);

				holder.titleView = view.findViewById(R.id.title);
				holder.coverView = view.findViewById(R.id.cover);

				holder.countView = view.findViewById(R.id.ticket_count);
				holder.timeView = view.findViewById(R.id.time);
				holder.descView = view.findViewById(R.id.desc);
				holder.expiredView = view.findViewById(R.id.expired);
				holder.actionView = view.findViewById(R.id.action);

				view.setTag(holder);
			} else {
				holder = (TicketViewHolder) view.getTag();
			}

			// Kept final so the click listener below can capture this row's comic.
			final ComicDetail2 ticket = tickets.get(itemId);
			holder.titleView.setText(ticket.author);
			// The count is looked up by the same ComicDetail2 object used as the map key, which
			// holds because tickets is built from ticketCounts' keys.
			holder.countView.setText(getString(2131691194, ticketCounts.get(ticket)));
			holder.timeView.setText(BukaUtils.formatDateRange(ticket.publisher, ticket.coverUrl));
			holder.descView.setText(ticket.lastChapter);
			holder.coverView.setImageURI(Uri.parse(ticket.artist));

			// The coverUrl value that ends the date range shown above is also the end time checked
			// here.
			boolean isValid = isTicketValid(ticket.coverUrl);
			if (isValid) {
				holder.expiredView.setVisibility(View.GONE);
			} else {
				holder.expiredView.setVisibility(View.VISIBLE);
			}

			// From Lollipop on, the theme's selectableItemBackground gives the touch feedback;
			// older versions use a fixed drawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final TypedValue tv = new TypedValue();
				getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true);
				holder.actionView.setBackgroundResource(tv.resourceId);
			} else {
				holder.actionView.setBackgroundResource(2131230937);
			}

			holder.actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserTicketDetail.launch(ActivityUserComicShowTicketList.this, ticket.sortOrder, 2, 0);
				}
			});

			return view;
		}
	}

	class TicketLoadTask extends ThreadPoolTask {
		private int userId;
		private String token;

		public TicketLoadTask(int userId, String token) {
			this.userId = userId;
			this.token = token;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Only the network request happens here; the response, possibly null, is returned for
			// onPostExecute to handle.
			MangaApi api = new MangaApi();
			ItemListResponse response = api.getUserTickets(userId, token);
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			final ItemListResponse response = (ItemListResponse) result;

			super.onPostExecute(result);

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if (response == null) {
				refreshEmptyView(ActivityUserComicShowTicketList.this, -1);
			} else {
				if (response.retCode == 0) {
					// isOpen avoids writing after onDestroy closed the DAO; counts are then
					// re-read from the DAO instead of taken from the response, so the list shows
					// what was stored.
					if (ticketRepository != null && ticketRepository.isOpen() && response.items != null) {
						ticketRepository.saveTickets(response.items);

						ticketCounts = ticketRepository.getShowTicketCounts(userId);
						tickets = collectTickets();
						adapter.notifyDataSetChanged();
					}
				}

				refreshEmptyView(ActivityUserComicShowTicketList.this, response.retCode);
			}

			FileUtil.showDialogFor(ActivityUserComicShowTicketList.this, response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The spinner replaces the empty view only when there are no cached rows, so existing
			// rows stay visible during the refresh.
			if (progressBar != null && emptyView != null && tickets != null && tickets.isEmpty()) {
				emptyView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
