package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.md.R;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

/**
 * Base for fragments that show a RecyclerView filled page by page from the subclass's fetchPage,
 * run in a background LoadTask. It adds a swipe-refresh spinner and a status box for loading,
 * empty and error states. onCreate reads the options from arguments, onCreateView builds the views
 * once, and the first onResume calls reloadData. Each result goes to onDataLoaded, advances
 * pageOffset by its state and sets hasMoreData from checked. Scrolling near the end requests the
 * next page, and isLoading blocks a new startLoad until the running task finishes.
 */
public abstract class FragmentRecyclerView<T> extends BukaBaseSupportFragment
    implements ViewDownloadStatusBox.OnStatusBoxButtonListener
{
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected ViewDownloadStatusBox statusBox;

    /**
     * These defaults hold when the fragment has no arguments.
     */
    protected boolean swipeToRefresh=false;
    /**
     * 1 shows the swipe spinner during reloadData; any other value shows the status box's loading
     * view.
     */
    protected int loadingType=1;
    protected boolean showErrorBox=false;
    protected boolean showEmptyView=false;
    protected String emptyText="";

    /**
     * Counts onResume calls so that only the first one reloads.
     */
    private int resumeCount =0;
    /**
     * Offset for the next fetchPage. A refresh result resets it, and each next-page result adds
     * its state to it.
     */
    private int pageOffset=0;
    /**
     * Taken from the last result's checked flag, and false after a null result.
     */
    private boolean hasMoreData=false;
    /**
     * Set by startLoad and cleared in onPostExecute; while it is set, startLoad returns at once.
     */
    private boolean isLoading=false;

    private FragmentRecyclerView<T>.LoadTask loadTask;
    private FragmentRecyclerView<T>.RefreshListener refreshListener=new RefreshListener();
    private FragmentRecyclerView<T>.ScrollListener scrollListener=new ScrollListener();

    //如果加载下一页时发生些错误，不可用于加载下一页
    private boolean canLoadMore=true;

    //Loading type
    public static final int LOADING_NONE=0;

    private View rootView;

    protected boolean isMoreDataAvailable() {
        return hasMoreData;
    }

    //刷新完成
    protected void postRefreshStart(){
        //取消一些未处理完成的runnable
        if(null!= pendingRefresh){
            // Removing the queued runnable stops a pending spinner start from running after this
            // stop, so the spinner ends stopped.
            swipeRefresh.removeCallbacks(pendingRefresh);
        }
        pendingRefresh=new RefreshRunnable(this,false);
        swipeRefresh.post(pendingRefresh);
        // Runs for every finished load, before the result decides whether an empty or error state
        // appears again.
        statusBox.hideBox();
    }

    protected void startLoad(boolean isRefresh){
        // A call made during a load is dropped, not queued, so a swipe refresh during a next-page
        // load does nothing.
        if(isLoading)return;

        isLoading=true;

        if(null!= loadTask){
            loadTask.cancel(true);
        }
        loadTask=new LoadTask(isRefresh);
        loadTask.executeOnThreadPool();
    }

    protected void loadNextPage(){
        if(hasMoreData){
            startLoad(false);
        }
    }

    protected void showEmptyState(boolean isFirstPage){
        // The empty text appears only for the first page and only when show_empty_view was set.
        if(isFirstPage && showEmptyView){
            statusBox.showEmptyText(emptyText);
        }
    }

    protected void showErrorState(boolean isFirstPage){
        //显示错误
        if(isFirstPage && showErrorBox){
            // The retry button's id 0 comes back to onRetry, which reloads.
            statusBox.showErrorWithRetry(cn.elvetro.manga.md.R.string.loaddata_fail,
                    cn.elvetro.manga.md.R.string.load_refresh,
                    0);
        }
    }

    protected abstract int getPreloadThreshold();

    public void onResumeLoad(){
        // Later resumes only increase the count.
        if(resumeCount ==0){
            reloadData();
        }
        resumeCount++;
    }

    public void onPageShown(){

    }

    public void scrollToTopAndReload(){
        recyclerView.scrollToPosition(0);
        reloadData();
    }

    public void reloadData(){
        // Any pending spinner change is removed before the start is posted.
        if(loadingType==1){
            if(null!= pendingRefresh){
                swipeRefresh.removeCallbacks(pendingRefresh);
            }
            pendingRefresh=new RefreshRunnable(this,true);
            swipeRefresh.post(pendingRefresh);
        }else{
            statusBox.showLoading();
        }
        startLoad(true);
    }

    protected boolean isLoadingMore() {
        // Returns hasMoreData, the same as isMoreDataAvailable. The scroll listener checks it
        // before loading.
        return hasMoreData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null!= loadTask){
            loadTask.cancel(true);
            loadTask=null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLoad();
    }

    public void attachHost(PageChangeListener hostListener){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    /**
     * Called on a background thread with offset 0 for a refresh and pageOffset otherwise. A null
     * result counts as a failure.
     */
    protected abstract ValueHolder<T> fetchPage(int offset);

    /**
     * Receives the raw result, which may be null, before the failure or empty handling and before
     * pageOffset changes. isFirstTime is true for a refresh.
     */
    protected abstract void onDataLoaded(ValueHolder<T> data,boolean isFirstTime);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        if(null!=args){
            swipeToRefresh =args.getBoolean("swipe_to_refresh",false);
            loadingType=args.getInt("loading_type", 1);
            showErrorBox=args.getBoolean("show_error_box",false);
            showEmptyView=args.getBoolean("show_empty_view",false);
            emptyText=args.getString("empty_text","");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(null==rootView){
            rootView=inflater.inflate(R.layout.fragment_recycler_view,container,false);
            FrameLayout listContainer=(FrameLayout)rootView
                    .findViewById(R.id.listView);
            recyclerView=(RecyclerView)rootView
                    .findViewById(R.id.recyclerView);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setClipToPadding(false);
            recyclerView.setClipChildren(false);

            swipeRefresh=(SwipeRefreshLayout)rootView
                    .findViewById(R.id.swipe_refresh);
            // The swipe gesture stays off unless swipe_to_refresh is true, but reloadData still
            // drives the spinner.
            swipeRefresh.setEnabled(swipeToRefresh);
            swipeRefresh.setOnRefreshListener(refreshListener);

            statusBox=(ViewDownloadStatusBox)rootView
                    .findViewById(R.id.loadingbox);
            statusBox.setIDownloadStatusBoxBtn(this);
        }
        return rootView;
    }

    @Override
    public void onRetry(int id) {
        reloadData();
    }

    private class LoadTask extends ThreadPoolTask<Void,Void,ValueHolder<T>>{

        private boolean refresh;

        public LoadTask(boolean refresh){
            this.refresh=refresh;
        }

        @Override
        protected ValueHolder<T> doInBackground(Void... voids) {
            // Example: a refresh fetches offset 0, and a next page after results with states 20
            // and 20 fetches offset 40.
            int pageOffset=refresh?0:FragmentRecyclerView.this.pageOffset;
            return fetchPage(pageOffset);
        }

        @Override
        protected void onPostExecute(ValueHolder<T> datas) {
            super.onPostExecute(datas);
            // Cleared first so that later calls, including a reload from the error box, can start
            // a new task.
            isLoading=false;

            postRefreshStart();

            // A null result counts as no more data.
            hasMoreData=(null==datas)?false:datas.checked;

            FragmentRecyclerView.this.onDataLoaded(datas,refresh);

            //确认数据与返回码的有效性并且显示数据
            if(null==datas ||datas.index!=0){
                //读取失败
                showErrorState(refresh);

                // A failed load blocks scroll-triggered next pages until a later load succeeds.
                // pageOffset stays unchanged.
                canLoadMore=false;
            }else{
                if(refresh){ //切换页码
                    // A refresh restarts the offset at the first page's state.
                    pageOffset=datas.state;
                }else{
                    pageOffset+=datas.state;
                }

                // A state of 0 shows the empty text only on a refresh with show_empty_view set.
                if(datas.state==0){ //没有数据
                    showEmptyState(refresh);
                }

                canLoadMore=true;
            }
        }
    }

    private Runnable pendingRefresh;
    /**
     * Stored in pendingRefresh, so the next post can remove it before it runs.
     */
    private class RefreshRunnable implements Runnable {
        private boolean start;
        private FragmentRecyclerView<T> frv;

        public RefreshRunnable(FragmentRecyclerView<T> frv,boolean start){
            this.frv=frv;
            this.start=start;
        }

        @Override
        public void run() {
            frv.swipeRefresh.setRefreshing(start);
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh() {
            // A swipe starts a load from offset 0 without posting a spinner start, because
            // SwipeRefreshLayout shows its own spinner for the gesture.
            startLoad(true);
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            onScrollStateHook(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            onScrolledHook();

            int preloadThreshold=getPreloadThreshold();

            // Example: 50 items with a threshold of 48 gives 2, which is at most 3, so the next
            // page loads; a threshold of 40 gives 10 and nothing loads.
            int loadingOffset=recyclerView.getLayoutManager().getItemCount()
                    - preloadThreshold;
            //提前3行预加载
            if(loadingOffset<=3){
                // canLoadMore stays false after a failed load, and isLoadingMore reflects the last
                // checked flag.
                if(isLoadingMore() && canLoadMore){
                    loadNextPage();
                }
            }
        }
    }

    /**
     * Empty hook that ScrollListener calls on every scroll-state change.
     */
    public void onScrollStateHook(RecyclerView recyclerView, int newState){

    }

    /**
     * Empty hook called on every scroll, before the preload check.
     */
    public void onScrolledHook(){

    }
}
