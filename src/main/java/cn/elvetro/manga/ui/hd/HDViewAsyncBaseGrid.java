/*
 * Hosts a pull-to-refresh grid that loads its content page by page through a LoadTask. Every load
 * goes through startLoad, which replaces any unfinished task. restart and refresh start from the
 * first page, pull-up and near-bottom scrolling fetch the next page, and onRetry reloads after an
 * error. onPostExecute turns the StatusResult from parseResult into shared paging state (hasMore,
 * lastLoadOk, itemCount, pageCount). That state decides whether a later pull or scroll may load
 * again, and whether a failure shows a toast or the error box. Start, empty and end notices go
 * both to the long-lived listener and to the per-call LoadCallback.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.StatusResult;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Grid with paging: loadData runs on a worker thread, and parseResult runs on the main thread with
 * its result. bindAdapter must run first, because most methods use gridView without a null check.
 */
public abstract class HDViewAsyncBaseGrid extends RelativeLayout implements AbsListView.OnScrollListener, HDViewLoadingBox.LoadingBoxListener, PullToRefreshBase.OnRefreshListener2<GridView> {
	/**
	 * Holds the most recent load. Callers treat it as busy until its status is FINISHED, which
	 * keeps pull-up and scrolling from starting a second page load at the same time.
	 */
	private LoadTask loadTask;				//加载子线程

	private LoadCallback listener;			//扩展监听器

	private HDViewLoadingBox loadingBox;		//加载提示ＵＩ
	private PullToRefreshGridView refreshView;		//下拉加载更多布局
	private GridView gridView;
	private TextView emptyText;

	/**
	 * True for page loads started by pull-up or scrolling, which skip the loading box; restart
	 * sets it back to false so a first-page load shows the box.
	 */
	private boolean pullLoading = false;		//是为下拉加载更多
	/**
	 * Grows only by the total of successful pages whose total is positive, and is set back to 0 by
	 * restart.
	 */
	private int itemCount = 0;					//当前已经下载的条目数
	/**
	 * Only read after a failed load: above 0 the failure becomes a short toast, at 0 the loading
	 * box shows its error state instead.
	 */
	private int pageCount;						//当前下载页数
	private boolean hasMore = false;			//是否有更多数据
	private boolean autoLoad = true;			//是否自动加载(即当用户滚动到布局底部就自动加载数据)
	/**
	 * Set by onRetry; it makes the loading box appear without delay and makes the background step
	 * last at least one second. It is cleared on the worker thread once loadData returns.
	 */
	private boolean refreshing = false;			//是否正在刷新
	/**
	 * Pull-up does not check this flag, so after a failure the user can still load the next page
	 * by pulling.
	 */
	private boolean lastLoadOk = false;			//上次动作是否正常操作(若无则使用户滚到底部时不自动加载)
	/**
	 * Mirrors the grid's column count so onScroll can turn remaining items into rows. It is filled
	 * from resources in bindAdapter and updated by setNumColumns.
	 */
	private int numColumns;



	//loadData在子线程中被调用以获取数据，parseResult在主线程中解析数据
	protected abstract StatusResult parseResult(Object data);
	protected abstract Object loadData();


	public HDViewAsyncBaseGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HDViewAsyncBaseGrid(Context context) {
		super(context);
	}

	//显示无数据提示
	public void showEmptyMessage(String emptyMessage) {
		emptyText.setText(emptyMessage);
		emptyText.setVisibility(View.VISIBLE);
	}

	public void release() {
		if(loadTask != null) {
			loadTask.cancel(true);
		}
		if(gridView != null) {
			gridView.setAdapter(null);
		}
	}

	public int getFirstVisiblePosition() {
		return gridView.getFirstVisiblePosition();
	}

	public GridView getGridView() {
		return gridView;
	}

	public int getLastVisiblePosition() {
		return gridView.getLastVisiblePosition();
	}

	public int getNumColumns() {
		return numColumns;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// A pull is honoured only when the last page reported more data and no load is running;
		// otherwise the pull is completed at once so its indicator closes.
		if(hasMore && (loadTask==null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
			pullLoading = true;
			startLoad(null);
		} else {
			this.refreshView.onRefreshComplete();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(hasMore && autoLoad && lastLoadOk) {
			//当剩余两行未显示时自动加载下一页
			double numLeft = totalItemCount - firstVisibleItem - visibleItemCount;
			// Example with 4 columns: 40 items, first visible 24 and 12 visible leave 4 items,
			// which is 1 row, so nothing happens. Between 5 and 8 items left rounds up to 2 rows
			// and starts the load.
			double rows = numLeft * 1.0 / getNumColumns();
			if(Math.ceil(rows) == 2) {
				// onScroll fires on every scroll step, so this status check is what stops repeated
				// starts while a page is still loading.
				if(loadTask==null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
					pullLoading = true;
					startLoad(null);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				onScrollIdle();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				onScrollTouch();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				onScrollFling();
				break;
		}
	}

	@Override
	public void onRetry(int errorCode) {
		// Marks the reload as a retry before restarting from the first page, so the indicator
		// shows at once and the load lasts at least a second.
		refreshing = true;
		refresh();
	}

	/**
	 * Before the first bind there is no grid yet, so this runs the whole bindAdapter setup rather
	 * than only setting the adapter.
	 */
	public void setGridAdapter(BaseAdapter adapter) {
		if(gridView != null) {
			gridView.setAdapter(adapter);
		} else {
			bindAdapter(adapter);
		}
	}

	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	/**
	 * Needs bindAdapter to have run first; it keeps numColumns in step with the grid for the row
	 * math in onScroll.
	 */
	public void setNumColumns(int numColumns) {
		gridView.setNumColumns(numColumns);
		this.numColumns = numColumns;
	}

	protected void setOnGridItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		gridView.setOnItemClickListener(itemClickListener);
	}

	protected void setOnGridItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
		gridView.setOnItemLongClickListener(longClickListener);
	}

	public void setViewAsyncGridListener(LoadCallback listener) {
		this.listener = listener;
	}

	public void setLoadingText(String text) {
		loadingBox.setLoadingText(text);
	}

	protected void hideLoadingBox() {
		if(loadingBox != null) {
			loadingBox.hide();
		}
	}


	/**
	 * 用于显示加载数据失败
	 * @param errorType 错误类型
	 */
	public void setLoadingState(int errorType) {
		if(loadingBox != null) {
			loadingBox.showError(errorType);
		}
	}

	/**
	 * 调用此函数，才会显示正在加载提示
	 * @param delay 显示延时
	 */
	protected void showLoadingIndicatorDelayed(long delay) {
		if(loadingBox != null) {
			if(delay > 0) {
				loadingBox.showLoadingDelayed(delay);
			} else {
				loadingBox.showLoading();
			}
		}
	}


	protected void showLoadingIndicator() {
		// Retries show the indicator immediately; other non-pull loads pass a 1000 ms delay to the
		// loading box.
		if(refreshing) {
			showLoadingIndicatorDelayed(0);
		} else {
			showLoadingIndicatorDelayed(1000);
		}
	}


	/*******************用来构建UI*********************/

	/**
	 * 初始化视图
	 * @param adapter 此adapter比若有Grid视图的数据
	 */
	public void bindAdapter(BaseAdapter adapter) {
		setBackgroundResource(R.color.theme_dark_background);
		// Inflates the grid layout into this view itself, so the findViewById calls that follow
		// look up its own children.
		LayoutInflater.from(getContext()).inflate(R.layout.hd_view_async_grid, this, true);

		refreshView = (PullToRefreshGridView) findViewById(R.id.hd_refresh_gridview);
		refreshView.setOnRefreshListener(this);

		gridView = refreshView.getRefreshableView();
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);

		//设置为几列
		numColumns = getContext().getResources().getInteger(R.integer.manga_grid_column_count_hd);
		gridView.setNumColumns(numColumns);

		//设置GRIDVIEW左右边距和选中颜色
		int sidePadding = ScreenUtil.dpToPx(12 * 2, getContext());
		gridView.setPadding(sidePadding, 0, sidePadding, 0);

		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);

		gridView.setCacheColorHint(0xFF000000);
		gridView.setFadingEdgeLength(0);
		gridView.setFocusable(false);
		gridView.setFocusableInTouchMode(false);
		gridView.setSelector(R.color.hd_grid_item_selected);

		//禁用越界滚动效果
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		//加载进度提示
		loadingBox = (HDViewLoadingBox) findViewById(R.id.hd_box_list_loading);
		loadingBox.setViewLoadingBoxListener(this);

		emptyText = (TextView) findViewById(R.id.hd_text_list_empty);
		//分配无数据提示
		refreshView.setEmptyView(emptyText);
	}

	/**
	 * 刷新第一页数据
	 */
	public void refresh() {
		restart(null);
	}

	/**
	 * 用于用户重新加载第一页的数据
	 */
	public void restart(LoadCallback pCallback) {
		// With hasMore and pageCount reset, auto-load and pull-up stay off until the first page
		// reports more. A failure of this load shows the error box rather than a toast. lastLoadOk
		// is left as it was.
		pullLoading = false;
		hasMore = false;
		itemCount = 0;
		pageCount = 0;
		startLoad(pCallback);
	}

	/**
	 * 加载第N个条目时开始调用此函数，可以做些预处理工作
	 */
	protected abstract void onLoadStarted();


	/**
	 * 滚动状态变化时被调用
	 */
	protected void onScrollTouch() {}
	protected void onScrollIdle() {}
	protected void onScrollFling() {}


	/**
	 * 调用此方法会自动当调用adapter.notifyDataSetChanged()<br>
	 * 来更新grid视图的数据显示
	 */
	public void refreshAdapter() {
		if(gridView == null) {
			return;
		}
		// Does nothing when the grid is not built yet or has no adapter; the cast expects the
		// adapter to be a BaseAdapter.
		BaseAdapter bs = (BaseAdapter) gridView.getAdapter();
		if(bs == null) {
			return;
		}
		bs.notifyDataSetChanged();
	}

	/**
	 * 此方法会创建并开始加载子线程
	 */
	protected void startLoad(LoadCallback pLoadCallback) {
		// An unfinished task is cancelled with interruption before it is replaced, so a reload
		// started during a page load takes its place.
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new LoadTask(pLoadCallback);
		loadTask.executeOnThreadPool();
	}

	class LoadTask extends ThreadPoolTask<Void, Void, Object> {
		public LoadTask(LoadCallback callback) {
			mCallback = callback;
		}

		private LoadCallback mCallback;

		/**
		 * Runs before loadData in a fixed order: listener, then the per-call callback, then the
		 * indicator for non-pull loads, then the subclass hook.
		 */
		@Override
		protected void onPreExecute() {
			if(listener != null) {
				listener.onLoadStart();
			}

			if(mCallback != null) {
				mCallback.onLoadStart();
			}

			if(!pullLoading) {
				showLoadingIndicator();
			}

			onLoadStarted();
		}

		@Override
		protected Object doInBackground(Void[] params) {
			long time = SystemClock.elapsedRealtime();
			Object result = loadData();

			//必须延时加载
			if(refreshing) {
				// Pads a retry to at least one second in total: if loadData took 300 ms, the
				// thread sleeps 700 ms. An interrupt from cancel(true) ends the sleep early and is
				// ignored.
				long shiftTime = Math.abs(SystemClock.elapsedRealtime() - time);
				if(shiftTime < 1000) {
					try {
						Thread.sleep(1000 - shiftTime);
					} catch (InterruptedException pE) { }
				}
			}

			// Cleared after every load, so only the load started right after onRetry is padded.
			refreshing = false;
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The loading box and the pull state are closed before parsing, so they close whether
			// the page succeeds or fails.
			hideLoadingBox();

			if(refreshView != null) {
				refreshView.onRefreshComplete();
			}

			StatusResult recode = parseResult(result);

			// Code 0 is the only success case; a null StatusResult counts as a failure.
			if(recode != null && recode.code == 0) {
				lastLoadOk = true;

				//如果有且下一页，则允许用户手动加载下一页
				if(recode.success) {
					// success both opens pull-from-end for the next page and becomes hasMore,
					// which onScroll and onPullUpToRefresh check.
					refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
				}

				hasMore = recode.success;

				// A page with total 0 changes neither counter.
				if(recode.total > 0) {
					//当前页插入的数据数目+已经得到的数据数目
					itemCount += recode.total;

					//页数+1
					pageCount++;
				}

				refreshAdapter();
			} else {
				lastLoadOk = false;
				if(pageCount > 0) {
					Toast.makeText(getContext(), R.string.text_loading_data_failed, Toast.LENGTH_SHORT).show();
				} else {
					if(loadingBox != null){
						loadingBox.showError(0);
					}
				}
			}

			// A null result never reports empty. A failed first page with a non-null result does
			// report empty, because itemCount is still 0: for example, code 1 on the first page
			// shows the error box and also sends onEmptyResult.
			if(recode != null && itemCount == 0) {
				if(listener != null) {
					listener.onEmptyResult();
				}

				if(mCallback != null) {
					mCallback.onEmptyResult();
				}
			}

			// onLoadEnd is sent after every completed load, success or failure, to the listener
			// before the callback.
			if(listener != null) {
				listener.onLoadEnd();
			}

			if(mCallback != null) {
				mCallback.onLoadEnd();
			}
		}
	}

	/**
	 * A callback passed to restart or startLoad receives the same three events as the listener set
	 * through setViewAsyncGridListener, each time after it.
	 */
	public interface LoadCallback {
		/**
		 * 加载第N个条目时开始调用此函数，可以做些预处理工作
		 */
		void onLoadStart();

		void onEmptyResult();

		/**
		 * 加载第N个条目时结束调用此函数，可以做些收尾工作
		 */
		void onLoadEnd();
	}
}
