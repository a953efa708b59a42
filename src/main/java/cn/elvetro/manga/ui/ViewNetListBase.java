/*
 * Wraps a ListView in a RelativeLayout, loads its data page by page on a thread pool, and shows
 * loading, error, empty and load-more states. Subclasses supply requestPage, which runs on a
 * background thread, and parseResponse, which runs on the UI thread. LoadTask calls them between
 * onPreExecute and onPostExecute and advances startItemNum by each result's total. initListView
 * must run first: it inflates the layout, builds the footer and sets the adapter, and until then
 * loadNextPage and the listener setters do nothing. The loading flag allows one load at a time;
 * reaching the last row, or tapping the footer after an error, starts the next page.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.ThreadPoolTask;
import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.StatusResult;

public abstract class ViewNetListBase extends RelativeLayout 
implements AbsListView.OnScrollListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
    /**
     * Comes from the header attribute or from setHeaderView, but is added to the list only in
     * initListView, so setting it later does not change an initialized list.
     */
    private View headerView;
    private EmptyView emptyView;
    private boolean showEmptyView;

    /**
     * True from onPreExecute until the task finishes or is cancelled; loadNextPage will not start
     * while it is set.
     */
    private boolean loading = false;
    /**
     * Set from each successful result's success flag; while false the footer is hidden and
     * scrolling never triggers a load.
     */
    private boolean hasFooter = false;						//是否底部提示信息
    /**
     * Set true only by setMoreBtnStatus(2). While true, scrolling does not auto-load, and a footer
     * tap clears it and retries.
     */
    private boolean noMoreData = false;						//是否获取到数据，用于设置底部提示信息
    private LinearLayout footerView = null;					//ListView底部
    private TextView footerText = null;
    private ProgressBar footerProgress = null;
    
    public ViewDownloadStatusBox statusBox = null;			//状态栏目
    private ListView listView = null;						//列表控件
    /**
     * Count of items loaded so far, used as the offset of the next request; at 0 the next load is
     * a first page, which uses the status box instead of the footer.
     */
    public int startItemNum = 0;
    private LoadTask loadTask = null;

    protected ListStateListener itemListener = null;		//对ViewNetListView中各个元素的监听
    protected DisplayShadowListener shadowListener = null;
    protected HeaderGradientListener gradientListener = null;

    public ViewNetListBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the header layout from attribute index 0, where 0 means none, and the empty-view flag
     * from index 1, which defaults to true.
     */
    public ViewNetListBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ViewNetListBase);
        int headerResId = attributes.getResourceId(0, 0);
        boolean showEmpty = attributes.getBoolean(1, true);
        attributes.recycle();

        if(headerResId > 0){
            headerView = LayoutInflater.from(context).inflate(headerResId, null);
        }

        //根据需求设定是否显示Empty视图
        setShowEmptyView(showEmpty);
    }

    /**
     * This constructor reads no attributes, so headerView stays null and showEmptyView stays false
     * until they are set.
     */
    public ViewNetListBase(Context context) {
        super(context);
    }

    /**
     * Before initListView has run, only the flag is stored.
     */
    public void setLoadMoreEnabled(boolean enabled){
    	hasFooter = enabled;
    	if(footerView != null && listView != null){
        	footerView.setVisibility(hasFooter ? VISIBLE : GONE);
        	listView.setFooterDividersEnabled(hasFooter);
        }
    }
    
    public void initListView(BaseAdapter adapter) {
    	LayoutInflater.from(getContext()).inflate(R.layout.view_netlist_base, this, true);

        //初始化状态栏
        statusBox = (ViewDownloadStatusBox)findViewById(R.id.statusBox);
        if(statusBox != null) {
            statusBox.setIDownloadStatusBoxBtn(this);
        }

        //设置中心View(缺省view)
        emptyView = (EmptyView) findViewById(R.id.emptyView);

        // The footer is inflated without a parent. setMoreBtnStatus toggles its LinearLayout
        // child, while the whole root is what gets added to the list.
        View footerRootView = LayoutInflater.from(getContext())
                .inflate(R.layout.footview_download_item, null);
        
        footerView = (LinearLayout)footerRootView.findViewById(R.id.download_item);
        footerView.setBackgroundResource(0);
        footerText = (TextView)footerRootView.findViewById(R.id.safeText);
        footerProgress = (ProgressBar)footerRootView.findViewById(R.id.safeProgress);
        
        // A tap does something only after a later page has failed and noMoreData is true, which
        // makes the footer act as a retry button.
        footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if(listView == null) {
                    return;
                }
				
				//加载更多数据
				if(noMoreData) {
					noMoreData = false;
					loadNextPage();
				}
			}
		});

        listView = (ListView)findViewById(R.id.listView);
        if(listView != null){
        	//添加底部无数据项
        	//在adapter设置到ListView之前，addFooterView才起作用
            View headerView = getHeaderView();
            if (headerView != null) {
                listView.addHeaderView(headerView);
            }

            listView.addFooterView(footerRootView);

            listView.setOnScrollListener(this);
            listView.setAdapter(adapter);
            
            // Called once here so the empty view matches whatever the adapter already holds.
            updateEmptyView();
        }
    }

    public int getFirstVisiblePosition() {
        if(listView != null) {
            return listView.getFirstVisiblePosition();
        } else {
            return 0;
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public int getLastVisiblePosition() {
        if(listView != null) {
            return listView.getLastVisiblePosition();
        } else {
            return 0;
        }
    }

    public ListView getListView() {
        return listView;
    }
    
    /**
     * Cancels any running load, sets the offset back to 0, hides the footer and starts a
     * first-page load. loading is cleared here because a cancelled task's onCancelled arrives
     * later; without this, loadNextPage would refuse to start.
     */
    public void reset(){

    	if(loadTask != null) {
    		loadTask.cancel(true);
    	}

    	startItemNum = 0;
        loading = false;
        
        setLoadMoreEnabled(false);
        loadNextPage();
    }

	@Override
	public void onRetry(int reqId) {
		loadNextPage();
	}
	
	protected abstract void onRequestStart(Object param); 
	protected abstract Object requestPage(int startNum);
	protected abstract StatusResult parseResponse(Object response);

    /**
     * A failed first page shows the full error view with retry; a failed later page shows the
     * footer's retry state instead and keeps the loaded rows visible.
     */
    protected void showLoadError(){
        if(startItemNum == 0){
        	statusBox.showErrorWithRetry(R.string.tip_err_tittle, R.string.tip_err_tip, 0);
        } else {
            setMoreBtnStatus(2);
        }
    }

    /**
     * Each run follows the same order: onPreExecute on the UI thread sets loading and records
     * startItemNum, doInBackground calls requestPage and keeps the response in result, and
     * onPostExecute parses it on the UI thread.
     */
    class LoadTask extends ThreadPoolTask<Void, Void, Object> {
    	
    	int startNum = 0;
    	Object result;
    	
    	@Override
    	protected void onPreExecute() {
            loading = true;

            // Recording the offset here ties the background request to the value it had when the
            // load started.
            startNum = startItemNum;

            if(startNum == 0) {
                if(statusBox != null) {
                    statusBox.showLoading();
                }
            } else {
                setMoreBtnStatus(1);
            }
            
            // result is still null at this point, so onRequestStart always receives null.
            onRequestStart(result);
            
            if (itemListener != null) {
                itemListener.onLoadStart();
            }
    		
    		super.onPreExecute();
    	}
    	
		@Override
		protected Object doInBackground(Void... params) {
			result = requestPage(startNum);
			return null;
		}

        @Override
        protected void onCancelled() {
        	// Clears loading so a later loadNextPage can run; reset also clears it because this
        	// callback arrives asynchronously.
        	loading = false;
        	
        	super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object param){
        	super.onPostExecute((Void)param);
        	
            // If the view was released mid-load, with statusBox or listView now null, the response
            // is dropped.
            if (statusBox == null || listView == null) {
                return;
            }
            
            if(statusBox != null){
            	statusBox.hideBox();
            }
            
            if(isCancelled()){
            	return;
            }
            
            loading = false;

            StatusResult status = parseResponse(result);
            // Success needs a non-null status with code 0. Example: with startItemNum at 50 and a
            // status total of 20, the next offset becomes 70, and success decides whether the
            // footer stays enabled.
            if(status != null && status.code == 0) {
            	startItemNum += status.total;

            	setLoadMoreEnabled(status.success);
            	
                // onEmpty fires when the running total is still 0 after a successful load, meaning
                // no page has added anything yet.
                if(startItemNum == 0) {
                    if(itemListener != null) {
                        itemListener.onEmpty();
                    }
                }

                if (itemListener != null) {
                    itemListener.onLoadSuccess();
                }
            } else {
                showLoadError();
            }

            updateEmptyView();
        }
    }

    /**
     * State 1 shows the loading text and the spinner. State 2 shows the retry text, hides the
     * spinner and arms the footer tap. Any other value shows the finished text and leaves the
     * spinner's visibility unchanged. In every state the footer is made visible.
     */
    public void setMoreBtnStatus(int state){
        if(footerView == null || footerText == null || footerProgress == null){
            return;
        }

        int footerTextId = R.string.tip_load_finish;
        switch (state) {
        case 1:
        	footerTextId = R.string.tip_loading;
            footerProgress.setVisibility(View.VISIBLE);
        	break;
        case 2:
        	footerTextId = R.string.tip_retry_tip;
            footerProgress.setVisibility(View.GONE);
        	
        	noMoreData = true;
        	break;
        }
        
        footerText.setText(footerTextId);
        footerView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Detaches the adapter, cancels any load and drops the view references; afterwards
     * loadNextPage and the listener setters do nothing.
     */
    public void release() {
        if(listView != null){
        	listView.setAdapter(null);
        }

        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if(statusBox != null){
            statusBox.setIDownloadStatusBoxBtn(null);
            statusBox = null;
        }
        
        footerView = null;
        footerText = null;
        footerProgress = null;
        
        listView = null;
    }

    /**
     * Needs initListView first, since emptyView is assigned there. The empty view shows only when
     * showEmptyView is set and the list is missing, has no adapter, or its adapter reports a count
     * of 0.
     */
    public void updateEmptyView() {
        boolean shouldFlag = true;
        if(listView != null){
        	ListAdapter adapter = listView.getAdapter();
        	if(adapter != null && adapter.getCount() > 0){
                shouldFlag = false;
        	} else {
        	    shouldFlag = true;
            }
        }

        emptyView.setVisibility(shouldFlag && showEmptyView ? View.VISIBLE : View.GONE);
    }
    
    @Override
	public void onScroll(AbsListView listView, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {

        //通知监听器处理
        if(gradientListener != null && listView != null && listView.getChildAt(0) != null) {
            // hasBackground turns true once the first visible position is past 0. The offset is
            // how far the top child sits above the list's top; for example, a child top of -30
            // gives 30.
            boolean hasBackground = firstVisibleItem > 0;
            gradientListener.onHeaderScroll(hasBackground, -listView.getChildAt(0).getTop());
        }

        //处理阴影
        if (shadowListener != null) {
            // The shadow follows the first row's on-screen y only while position 0 is visible;
            // otherwise it is hidden and given y 0.
            if (firstVisibleItem == 0) {
                View firstChild = listView.getChildAt(firstVisibleItem);
                if( firstChild != null) {

                    int[] xyOnScreen = new int[2];
                    firstChild.getLocationOnScreen( xyOnScreen );
                    shadowListener.onShadowChanged(true, xyOnScreen[1]);
                }
            } else {
                shadowListener.onShadowChanged(false, 0);
            }
        }

        // Auto-loads when the list's last position becomes visible. Repeated scroll callbacks
        // start only one task, because loadNextPage checks loading.
        if(hasFooter && !noMoreData){
            //滚动到底了
            if(listView.getLastVisiblePosition() == (listView.getCount() - 1)){
                loadNextPage();
            }
        }
    }

    /**
     * Returns without loading before initListView, after release, or while a load is running.
     */
    public final void loadNextPage(){
        if(listView == null || loading) {
            return;
        }

    	if(loadTask != null){
    		loadTask.cancel(true);
    	}
 
    	loadTask = new LoadTask();
    	loadTask.executeOnThreadPool();
    }

    //滚动状态变化，例如从滚动到不动
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

	}

	public void setDisplayShadowListener(DisplayShadowListener listener) {
		shadowListener = listener;
	}

    public void setEmptyText(int resId) {
        emptyView.setEmptyText(resId);
    }

    public void setHeaderGradientListener(HeaderGradientListener gradientListener) {
        this.gradientListener = gradientListener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Receives onLoadStart, onLoadSuccess and onEmpty from LoadTask.
     */
    public void setIViewNetListItemListener(ListStateListener listener) {
        itemListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        if(listView != null){
            listView.setOnItemClickListener(listener);
    	}
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
        if(listView != null){
            listView.setOnItemLongClickListener(listener);
    	}
    }

    public void setShowEmptyView(boolean show) {
        showEmptyView = show;
    }

    /**
     * Sets the offset of the next load; a value of 0 also makes that load a first-page load that
     * uses the status box.
     */
    public void setStartItemNum(int itemNum) {
        startItemNum = itemNum;
    }

    public interface DisplayShadowListener {
        /**
         * topY is the first row's screen y while it is visible, otherwise 0.
         */
        void onShadowChanged(boolean visible, int topY);
    }

    //标题头监听器(渐变)
    public interface HeaderGradientListener {
        void onHeaderScroll(boolean hasBackground, int scrollY);
    }

    public interface ListStateListener{
        void onLoadStart();
        void onLoadSuccess();
        void onEmpty();
    }
}
