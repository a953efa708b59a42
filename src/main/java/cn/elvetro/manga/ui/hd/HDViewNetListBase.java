/*
 * Base for list views that load pages from the network on a thread-pool task and append them as
 * the user scrolls. loadNextPage starts a LoadTask, which snapshots startItemNum as its offset and
 * calls the subclass's fetchData in the background. On the UI thread it then hands the result to
 * parseResult, and a success adds data.total to startItemNum and sets footer visibility from
 * data.success. The loading flag blocks overlapping loads. The footer shows loading, more or error
 * states, and after an error a tap on it retries. setupList must run first, since loadNextPage
 * does nothing while listView is null; release drops the views and cancels loading.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.StatusResult;

public abstract class HDViewNetListBase extends RelativeLayout 
implements AbsListView.OnScrollListener, HDViewLoadingBox.LoadingBoxListener {
	/**
	 * True from onPreExecute until the task completes or is cancelled.
	 */
	private boolean loading = false;
	/**
	 * Footer visible and scroll-triggered loading allowed.
	 */
	private boolean hasMore = false;
	/**
	 * Set by error status 2; blocks scroll loading until the footer is tapped.
	 */
	private boolean endReached = false;
	private LinearLayout footerView = null;
	private TextView footerText = null;
	private ProgressBar footerProgress = null;
	private ListView listView = null;
	protected HDViewLoadingBox loadingBox;
	/**
	 * Number of items loaded so far, used as the next request offset.
	 */
	public int startItemNum = 0;
	private LoadTask loadTask = null;

	protected ListListener listener = null;

	public HDViewNetListBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HDViewNetListBase(Context context) {
		super(context);
	}

	public int getFirstVisiblePosition() {
		if (listView != null) {
			return listView.getFirstVisiblePosition();
		}
		return 0;
	}
	public int getLastVisiblePosition() {
		if (listView != null) {
			return listView.getLastVisiblePosition();
		}
		return 0;
	}

	public ListView getListView() {
	    return listView;
	}
	
	public void setFooterVisible(boolean visible) {
		hasMore = visible;
		if (footerView != null && listView != null) {
			int visibility = hasMore ? View.VISIBLE:View.GONE;
			footerView.setVisibility(visibility);
			listView.setFooterDividersEnabled(hasMore);
		}
	}

	public void setupList(BaseAdapter listAdapter) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(2131493132, this, true);
		loadingBox = (HDViewLoadingBox)findViewById(2131297099);
		loadingBox.setViewLoadingBoxListener(this);

		View footer = LayoutInflater.from(getContext()).inflate(2131493314, null);
		footerView = (LinearLayout) footer.findViewById(2131296908);
		footerView.setBackgroundResource(0);
		footerText = (TextView) footer.findViewById(2131297486);
		footerProgress = (ProgressBar) footer.findViewById(2131297485);

		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A footer tap does something only in the error state.
				if (listView == null || endReached == false)
					return;
				endReached = false;
				loadNextPage();
			}
		});

		listView = (ListView) findViewById(2131297046);
		if (listView != null) {
			View headerView = getHeaderView();
			if (headerView != null) {
				listView.addHeaderView(headerView);
			}
			listView.addFooterView(footer);
			listView.setOnScrollListener(this);
			listView.setAdapter(listAdapter);
		}
	}

	public void reset() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		startItemNum = 0;
		// Cleared now instead of waiting for onCancelled, so the loadNextPage below is not blocked
		// by the cancelled task.
		loading = false;
		setFooterVisible(false);
		loadNextPage();
	}

	abstract protected Object fetchData(int startItemNum);

	abstract protected void onPreLoad(Object result);

	abstract protected StatusResult parseResult(Object result);

	protected void showLoadError(){
		// An error on the first page uses the full loading-box error, and later pages use the
		// footer error.
		if (startItemNum == 0) {
			loadingBox.showError(0);
		} else {
			setMoreBtnStatus(2);
		}
	}

	protected void onLoadError(int errCode, String errMsg){

	}
	protected View getHeaderView() {
		return null;
	}

	final public void loadNextPage() {
		if (listView == null || loading) {
			return;
		}

		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new LoadTask();
		loadTask.executeOnThreadPool();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// load the next page once the last item becomes visible
		if (hasMore && !endReached && view.getLastVisiblePosition() == view.getCount() - 1) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRetry(int errCode) {
		loadNextPage();
	}

	class LoadTask extends ThreadPoolTask<Void, Void, Void> {
		int offset = 0;
		Object result;
		
		@Override
		protected Void doInBackground(Void... params) {
			result = fetchData(offset);
			return null;
		}

		@Override
		protected void onCancelled() {
			loading = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// After release the result is dropped.
			if (loadingBox == null || listView == null) {
				return;
			}

			loadingBox.hide();

			if (this.isCancelled()) {
				return;
			}

			loading = false;
			StatusResult data = parseResult(this.result);
			if (data != null && data.code == 0) {
				// With 50 loaded and total 50 the next offset is 100. If it is still 0 after
				// adding, the list is empty.
				startItemNum += data.total;
				setFooterVisible(data.success);
				if (startItemNum == 0 && listener != null) {
					listener.onEmpty();
				}
				if (listener != null) {
					listener.onLoadComplete();
				}
			} else if (data != null && data.code != 0 && TextUtils.isEmpty(data.message) == false) {
			    onLoadError(data.code, data.message);
			} else {
				showLoadError();
			}
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			// Snapshot taken so later changes to startItemNum do not move this request.
			offset = startItemNum;
		    if (startItemNum == 0) {
		        if (loadingBox != null) {
		            // The loading box appears only after 1000 ms for a first page; later pages
		            // show the footer spinner instead.
		            loadingBox.showLoadingDelayed(1000);
		        }
            }
			else{
				setMoreBtnStatus(1);
			}
			// result is still unset here, because only doInBackground assigns it.
			onPreLoad(this.result);

			if (listener != null) {
				listener.onLoadStart();
			}
			super.onPreExecute();
		}
	}

	public void release() {

		if (listView != null) {
			listView.setAdapter(null);
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (loadingBox != null) {
			loadingBox.setViewLoadingBoxListener(null);
			loadingBox = null;
		}

		footerView = null;
		footerText = null;
		footerProgress = null;
		listView = null;
	}

	public static interface ListListener {
		void onEmpty();
		void onLoadStart();
		void onLoadComplete();
	};

	public void setIViewNetListItemListener(ListListener listener) {
		this.listener = listener;
	}

	public void setMoreBtnStatus(int status) {
		if (footerView == null || footerText == null || footerProgress == null) {
			return;
		}
		// Status 1 shows the spinner and status 2 marks an error that needs a tap; any other value
		// keeps the default text and leaves the spinner as it was. The footer is made visible in
		// every case.
		int resId = 2131690323;

		switch (status) {
		case 1:
			resId = 2131690322;
			footerProgress.setVisibility(View.VISIBLE);
			break;
		case 2:
			resId = 2131690324;
			footerProgress.setVisibility(View.GONE);
			endReached = true;
			break;
		default:
			break;
		}
		footerText.setText(resId);
		footerView.setVisibility(View.VISIBLE);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        if (listView != null) {
            listView.setOnItemLongClickListener(listener);
        }
    }
	/**
	 * Changes the offset the next loadNextPage requests.
	 */
	public void setStartItemNum(int startItemNum) {
		this.startItemNum = startItemNum;
	}
}
