/*
 * Lists loaded items in a RecyclerView with a load-more footer, and shows one full-height
 * placeholder when loading finishes with no data: an empty view if the login is valid, a login
 * prompt if not. When it picks the prompt, getItemViewType sets pendingRefresh, and onLogout later
 * reloads if login has become valid or empties the list if not. After a successful pull refresh,
 * the first item's id and time are saved to UserPrefs.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.UserPrefs;
import cn.elvetro.manga.md.model.MangaWithUser;
import cn.elvetro.manga.md.widget.BaseViewHolder;
import cn.elvetro.manga.md.widget.DiscoveryNotLoginView;
import cn.elvetro.manga.md.widget.MangaInfoCardView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentDiscoveryRecyclerFollow extends FragmentDiscoveryRecycler implements UserManager.LogoutListener {
	/**
	 * Set while the login prompt is the chosen row type and cleared for any other type, so
	 * onLogout knows whether a reload is owed.
	 */
	private boolean pendingRefresh;

	@Override
	public RecyclerView.Adapter createAdapter() {
		return new FollowAdapter();
	}

	private class FollowAdapter extends RecyclerView.Adapter {
		@Override
		public int getItemCount() {
			int count = getDataCount();
			// With no data after loading there is exactly one placeholder row; otherwise a footer
			// row follows the data while hasMore2 is set, so 20 items with more to fetch give 21
			// rows.
			if (count == 0 && loaded) {
				return 1;
			}
			return hasMore2 ? count + 1 : count;
		}

		// 0: empty, 1: normal item, 2: load more footer, 3: not logged in
		@Override
		public int getItemViewType(int position) {
			int count = getDataCount();
			// With no data only the placeholder row exists, so position is ignored and the login
			// check picks the prompt or the empty view.
			if (count == 0) {
				if (!UserManager.getInstance().isLoginValid()) {
					pendingRefresh = true;
					return 3;
				}
				pendingRefresh = false;
				return 0;
			} else {
				pendingRefresh = false;
				// The footer sits at index count, one past the last data row.
				if (position == count) {
					return 2;
				}
				return 1;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			View itemView = holder.itemView;
			// Only card rows are bound; placeholders and the footer keep the content they were
			// created with.
			if (itemView instanceof MangaInfoCardView) {
				onBindItem(holder, position);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;

			if (viewType == 0) {
				View emptyView = createEmptyView(parent);
				holder = new LoadRecyclerHolder(FragmentDiscoveryRecyclerFollow.this, emptyView);
				// Height is the parent's height minus its vertical padding, so the placeholder
				// fills the visible area instead of wrapping its content.
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom()
				);
				holder.itemView.setLayoutParams(params);
			} else if (viewType == 3) {
				DiscoveryNotLoginView notLoginView = new DiscoveryNotLoginView(getActivity(), null);
				notLoginView.setEmptyText(getString(2131690003));
				notLoginView.setLoginListener(new LoginClickListener());

				holder = new LoadRecyclerHolder(FragmentDiscoveryRecyclerFollow.this, notLoginView);
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom()
				);
				holder.itemView.setLayoutParams(params);
			} else if (viewType == 1) {
				holder = createItemViewHolder(parent);
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				holder.itemView.setLayoutParams(params);
			} else {
				// load more footer
				View loadView = LayoutInflater.from(
						getActivity()).inflate(2131493279, parent, false);
				holder = new BaseViewHolder(loadView);
			}
			return holder;
		}

		private class LoginClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				new cn.elvetro.manga.md.fragment.LoginClickListener(FragmentDiscoveryRecyclerFollow.this).onClick(v);
			}
		}
	}

	@Override
	public String getEmptyText() {
		return getString(2131689999);
	}

	/**
	 * Runs on login-state changes while registered: a valid login reloads only if the prompt had
	 * been shown, and an invalid one empties the list so the prompt comes back.
	 */
	@Override
	public void onLogout() {
		if (UserManager.getInstance().isLoginValid()) {
			if (pendingRefresh) {
				loadData(true);
			}
		} else {
			articles.clear();
			notifyDataChanged();
		}
	}

	@Override
	protected void onDataLoaded(LoadResult result, boolean pullRefresh) {
		super.onDataLoaded(result, pullRefresh);
		if (getActivity() == null || isDetached()) {
			return;
		}

		// Only a successful pull refresh with at least one item saves the first item; its id is
		// stored even if its time then fails to parse.
		if (pullRefresh && result.status == 0 && articles.size() > 0) {
			MangaWithUser latestMwu = articles.get(0);
			UserPrefs.setDiscoveryFollowNewId(getActivity(), latestMwu.manga.id);
			//取最新一条的更新时间，作为比较时间
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
				Date date = dateFormat.parse(latestMwu.manga.time);
				// The parse yields milliseconds and the stored value is seconds, so 1500 ms is
				// stored as 1.
				UserPrefs.setDiscoveryFollowNewTime(getActivity(), date.getTime() / 1000);
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and removed in onDestroy, so onLogout runs only between these two calls.
		UserManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		UserManager.getInstance().removeListener(this);
	}
}
