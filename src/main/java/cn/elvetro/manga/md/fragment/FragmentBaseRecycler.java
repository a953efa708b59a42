package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;

/**
 * A list under a pull-to-refresh layout. requestData runs off the main thread and onDataLoaded
 * gets its result on it. The first page loads when the page is first shown; the next page loads
 * when the last row comes into view while the previous result said there is more.
 */
public abstract class FragmentBaseRecycler extends BukaBaseSupportFragment {

	/**
	 * status 0 is a good load; hasMore says whether another page follows.
	 */
	public static class LoadResult {
		public int status = -1;
		public boolean hasMore = false;
	}

	protected RecyclerView recyclerView;
	protected SwipeRefreshLayout refreshLayout;
	/** True while the views are made for the first time; kept views are reused later. */
	protected boolean firstShow = true;
	protected boolean hasMore = false;
	protected boolean loading = false;

	private View rootView;
	private boolean started = false;
	private LoadTask loadTask;

	protected abstract LoadResult requestData(boolean refresh);

	protected void onDataLoaded(LoadResult result, boolean refresh) {
	}

	protected int getHeaderCount() {
		return 0;
	}

	protected String getEmptyText() {
		return getString(R.string.loading_no_data);
	}

	public void loadData(boolean refresh) {
		if (loadTask != null) {
			// A refresh replaces a running load; a next-page load waits for it.
			if (!refresh) {
				return;
			}
			loadTask.cancel(true);
		}
		started = true;
		loading = true;
		loadTask = new LoadTask(refresh);
		loadTask.executeOnThreadPool();
	}

	public void setRefreshing(boolean refreshing) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(refreshing);
		}
	}

	public void setProgressOffset(int start, int end) {
		if (refreshLayout != null) {
			refreshLayout.setProgressViewOffset(false, start, end);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			firstShow = true;
			refreshLayout = new SwipeRefreshLayout(getActivity());
			recyclerView = new RecyclerView(getActivity());
			refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadData(true);
				}
			});
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView view, int dx, int dy) {
					RecyclerView.Adapter adapter = view.getAdapter();
					if (!hasMore || loading || adapter == null || view.getChildCount() == 0) {
						return;
					}
					View last = view.getChildAt(view.getChildCount() - 1);
					if (view.getChildAdapterPosition(last) >= adapter.getItemCount() - 1) {
						loadData(false);
					}
				}
			});
			rootView = refreshLayout;
		} else {
			firstShow = false;
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!started && getUserVisibleHint()) {
			setRefreshing(true);
			loadData(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Pages of a pager load the first time they are shown.
		if (isVisibleToUser && !started && recyclerView != null) {
			setRefreshing(true);
			loadData(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private class LoadTask extends ThreadPoolTask<Void, Void, LoadResult> {
		private final boolean refresh;

		LoadTask(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected LoadResult doInBackground(Void... params) {
			return requestData(refresh);
		}

		@Override
		protected void onPostExecute(LoadResult result) {
			loadTask = null;
			loading = false;
			setRefreshing(false);
			hasMore = result != null && result.status == 0 && result.hasMore;
			if (getActivity() != null) {
				onDataLoaded(result, refresh);
			}
		}
	}
}
