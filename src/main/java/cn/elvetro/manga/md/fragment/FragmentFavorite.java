/*
 * Shows favorite manga in a swipe-refreshable grid, filled by reading the local list on a
 * background task and handing it to the adapter together with a follow-up runnable. Read status is
 * then synced either through HistorySyncManager when the login is valid, with results relayed to
 * the UI thread by FavoriteListener, or through a local ReadStatusSyncer whose LoaderCallback
 * updates titles and clears the loading flag. The loading flag and lastLoadTime make loadFavorites
 * drop overlapping runs and throttle repeat runs. Each adapter change schedules a delayed
 * FavoriteListRunnable through the data observer.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.R;

import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.ReadProgress2;
import cn.elvetro.manga.logic.ReadStatusSyncer;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.adapter.favorite.FavoriteAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentFavorite extends FragmentMainPage {

	RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;

	FavoriteAdapter adapter;
	private FavoriteDataObserver dataObserver;

	private LoadTask loadTask;
	private ReadStatusSyncer loader;

	private View emptyView;

	private FragmentDurationTracker pageTracker;
	private NoPredictiveGridLayoutManager layoutManager;

	/**
	 * True from the start of a local sync until onSyncFinished, so loadFavorites never starts a
	 * second one meanwhile.
	 */
	private boolean loading = false;

	/**
	 * elapsedRealtime of the last accepted sync; 0 means none yet, which skips the throttle.
	 */
	private long lastLoadTime = 0;

	private LoaderCallback loaderCallback = new LoaderCallback();
	private FavoriteListener favoriteListener = new FavoriteListener();
	private int spanCount;

	private View rootView;

	/**
	 * Number of background reads started; loadData uses 0 to pick the first-load runnable.
	 */
	private int loadCount = 0;
	private int completedLoads = 0;

	public FragmentFavorite() {
		adapter = new FavoriteAdapter();
		dataObserver = new FavoriteDataObserver();
	}

	final void loadFavorites(boolean ignoreCurrentState, boolean syncScore) {
		// While a sync runs the call is dropped, and the spinner is stopped when the second flag
		// is set, since this call brings no result to end it.
		if (loading) {
			if (syncScore) {
				setRefreshing(false);
			}
			return;
		}

		long now = SystemClock.elapsedRealtime();
		// Without ignoreCurrentState, a call within 300000 ms of the last sync is skipped: 120000
		// ms later it returns, 310000 ms later it proceeds.
		if (!ignoreCurrentState && lastLoadTime != 0
				&& (Math.abs(now - lastLoadTime) < 300000)) {
			if (syncScore) {
				setRefreshing(false);
			}
			return;
		}

		lastLoadTime = now;
		// With no items there is nothing to sync, so only the spinner is stopped and loading stays
		// false.
		if (!hasItems()) {
			setRefreshing(false);
		} else {
			if (loader != null) {
				// Any earlier syncer is cancelled before a new one replaces it.
				loader.cancelSync(true);
			}

			if (getContext() == null) {
				return;
			}

			loading = true;
			loader = new ReadStatusSyncer(getContext());
			loader.setListener(loaderCallback);

			// Results come back through loaderCallback, which updates titles and resets loading
			// when the sync finishes.
			loader.requestSync(adapter.getMangaIds(), false);
		}
	}

	public boolean hasItems() {
		return adapter.hasMangaItems();
	}

	protected void reload() {
		loadInBackground(new FavoriteReloader(this));
		loadCount++;
	}

	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			reload();
		}
	}

	public void loadInBackground(Runnable runnable) {
		// An unfinished earlier read is cancelled before a new one starts; this cancel happens
		// even when no context is left and nothing new starts.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}

		if (getContext() == null) {
			return;
		}

		loadTask = new LoadTask(runnable);
		loadTask.executeOnThreadPool();
	}

	private static class NoPredictiveGridLayoutManager extends GridLayoutManager {

		public NoPredictiveGridLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}
	}

	public void setRefreshing(final boolean refreshing) {
		if (refreshLayout != null) {
			// Posted to the layout's queue so the change runs on the UI thread; before
			// onCreateView the layout is null and nothing happens.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(refreshing);
				}
			});
		}
	}

	public void loadOrSync(boolean ignoreCurrentState, boolean pullRefresh) {
		// A valid login syncs through HistorySyncManager, whose results arrive via
		// favoriteListener; otherwise the adapter's ids are synced locally.
		if (UserManager.getInstance().isLoginValid()) {
			HistorySyncManager.getInstance().requestSync();
		} else {
			loadFavorites(ignoreCurrentState, pullRefresh);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		pageTracker = new FragmentDurationTracker(this, "favorite");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HistorySyncManager.getInstance().addListener(favoriteListener);

		// Must be set before onCreateView builds the grid: 4 columns on large screens, 3
		// otherwise.
		spanCount = ScreenUtil.isLargeScreen(getActivity()) ? 4 : 3;
		adapter.registerAdapterDataObserver(dataObserver);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and then reused, so the grid and its adapter are set up
		// only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(2131493047, container, false);
			final TextView titleTextView = rootView.findViewById(2131297737);
			recyclerView = rootView.findViewById(2131297433);
			refreshLayout = rootView.findViewById(2131297646);

			refreshLayout.setOnRefreshListener(new RefreshListener());

			layoutManager = new NoPredictiveGridLayoutManager(getActivity(), spanCount);
			layoutManager.setSpanSizeLookup(new FavoriteSpanSizeLookup());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate and stops pending work: listener removed, background read and sync
		// cancelled, observer unregistered.
		super.onDestroy();
		HistorySyncManager.getInstance().removeListener(favoriteListener);

		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (loader != null) {
			loader.cancelSync(true);
			loader.setListener(null);
			loader = null;
		}
		adapter.unregisterAdapterDataObserver(dataObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		pageTracker.reportIfVisible();
	}

	@Override
	public void onResume() {
		super.onResume();
		BukaUtils.reportFavoriteList(adapter.getMangaIds(), getActivity());

		loadIfReady(true);
		pageTracker.startIfVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// pageTracker is created in onAttach, so it may still be null here.
		if (pageTracker != null) {
			pageTracker.onVisibilityChanged(isVisibleToUser);
		}
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		loadIfReady(true);
	}

	@Override
	public void loadData() {
		// The first read uses FavoriteReloadRunner and shows the spinner; later reads use
		// FavoriteRefreshRunnable without it.
		if (loadCount == 0) {
			loadInBackground(new FavoriteReloadRunner(this));
			setRefreshing(true);
		} else {
			loadInBackground(new FavoriteRefreshRunnable(this));
		}
		loadCount++;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		if (emptyView == null) {
			emptyView = inflater.inflate(2131493206, container, false);
			((TextView) emptyView.findViewById(R.id.title)).setText(2131690447);
		}
		return emptyView;
	}

	@Override
	public void onFirstVisible() {
		// Scrolls to the top, shows the spinner and starts a fresh read.
		FileUtil.scrollToTop(recyclerView, layoutManager);
		setRefreshing(true);
		loadInBackground(new FavoriteReloader(this));
		loadCount++;
	}

	private class LoaderCallback implements ReadStatusSyncer.SyncListener {

		@Override
		public void onSyncStart() {
			loading = true;
		}

		@Override
		public void onSyncResult(SparseArray<MangaHistoryDao.HistoryRecord>
				recordMap) {
			adapter.updateTitles(recordMap);
		}

		@Override
		public void onSyncFinished(int success, int total, boolean interrupted) {
			// Clearing loading lets loadFavorites run again; completedLoads counts every finished
			// sync, interrupted or not.
			loading = false;
			setRefreshing(false);
			completedLoads++;
		}

		@Override
		public void onBatchSynced(SparseArray<MangaHistoryDao.HistoryRecord> recordMap) {

		}
	}

	private class LoadTask extends ThreadPoolTask<Void, Void, Void> {
		private Runnable callback;

		/**
		 * Filled on the worker thread and read in onPostExecute.
		 */
		private List<MangaHistoryDao.HistoryRecord> items = new ArrayList<>();
		private List<MangaHistoryDao.HistoryRecord> extraItems = new ArrayList<>();

		public LoadTask(Runnable callback) {
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			MangaLocalList mangaLocalList = new MangaLocalList();

			// If the local list fails to load, both lists stay empty and are still passed to the
			// adapter with the callback.
			if (mangaLocalList.load(getContext())) {
				MangaHistoryDao.HistoryRecord[] records = mangaLocalList.getItems();
				if (records != null && records.length > 0) {
					Collections.addAll(items, records);
				}

				records = mangaLocalList.getExtraItems();
				if (records != null && records.length > 0) {
					Collections.addAll(extraItems, records);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Runs on the UI thread: the adapter runs the callback once it holds the new data, so
			// the callback sees it.
			adapter.loadFavorites(items, extraItems, callback);
		}
	}

	class FavoriteDataObserver extends RecyclerView.AdapterDataObserver {
		final FragmentFavorite owner = FragmentFavorite.this;

		private void scheduleRefresh() {
			// Each adapter change posts its own FavoriteListRunnable 500 ms later, so several
			// quick changes post several runnables.
			recyclerView.postDelayed(new FavoriteListRunnable(this), 500);
		}

		@Override
		public void onChanged() {
			scheduleRefresh();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			scheduleRefresh();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			scheduleRefresh();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			scheduleRefresh();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			scheduleRefresh();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			scheduleRefresh();
		}
	}

	private class FavoriteSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

		@Override
		public int getSpanSize(int position) {
			// With spanCount 3, a type 1 or 2 row fills all 3 columns, while other items take one
			// cell each, three per row.
			int type = adapter.getItemViewType(position);

			// view types 1 and 2 take the full row
			if (type == 1
					|| type == 2) {
				return spanCount;
			}
			return 1;
		}
	}

	class FavoriteListener implements HistorySyncManager.SyncListener {
		final FragmentFavorite owner = FragmentFavorite.this;

		@Override
		public void onItemsSynced(SparseArray<ChapterInfo2> itemMap) {
			// Sync callbacks may arrive off the UI thread, so each one is wrapped in a runnable
			// and run on the activity's UI thread.
			runOnUi(new FavoriteRestoreRunnable(this, itemMap));
		}

		@Override
		public void onRunningChanged(boolean running) {

		}

		@Override
		public void onSyncError(int errorCode, String errorMessage, boolean unlogIn) {
			runOnUi(new FavoriteLoadRunnable(this, unlogIn));
		}

		@Override
		public void onItemsUpdated(SparseArray<ReadProgress2> progressMap) {
			runOnUi(new FavoriteSaveRunnable(this, progressMap));
		}

		@Override
		public void onItemsRemoved(List<Integer> mangaIdList) {
			runOnUi(new FavoriteListRefresher(this, mangaIdList));
		}

		private void runOnUi(Runnable runnable) {
			// Without an activity the runnable is dropped.
			if (getActivity() != null) {
				getActivity().runOnUiThread(runnable);
			}
		}
	}
}
