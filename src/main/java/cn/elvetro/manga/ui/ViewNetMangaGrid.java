/*
 * Shows a paged, three-column grid of manga entries that loads pages of 36 through a
 * caller-supplied MangaGridCallback and appends them on the UI thread. setupViews must run first:
 * it sizes cells from the screen width and binds the pull-to-refresh grid, status box and
 * listeners. reload, or a scroll or pull to the last cell, starts MangaLoadTask, which asks the
 * callback for a page in the background, skips entries whose mid is already shown, builds labels
 * per source and advances loadedCount as the next offset. GridAdapter draws the shared items list
 * and defers uncached covers while the grid scrolls; ScrollListener sets them once scrolling
 * stops. release detaches listeners, cancels the task and drops the list.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.ComicShowSearchInfo;
import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.IdNamePair;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RequestData_Search;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.huawei.android.hms.base.R;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class ViewNetMangaGrid extends RelativeLayout implements ViewDownloadStatusBox.OnStatusBoxButtonListener,
        PullToRefreshBase.OnRefreshListener2<GridView> {

    /**
     * Given in sp and dp here; setupViews overwrites both with their pixel values and adds them to
     * the cover height to get itemHeight.
     */
    private int titleHeight = 46;
    private int infoHeight = 32;

    /**
     * Offset of the next page request; it advances only after a page that reports more to come, by
     * the page size minus any exhibition entries, and drops back to 0 on reload.
     */
    private int loadedCount = 0;
    /**
     * Shared list of cells, appended by MangaLoadTask and read by GridAdapter and the click
     * handlers; release sets it to null.
     */
    private List<GridItem> items = new ArrayList<GridItem>();
    private GridAdapter adapter = new GridAdapter();

    /**
     * Pixel sizes set in setupViews; imageHeight is 1.5 times itemWidth, so a 300 px cell gets a
     * 450 px cover.
     */
    private int itemWidth;
    private int itemHeight;
    private int imageHeight;

    /**
     * createRequestData runs on a pool thread with the offset and a count of 36; onPageLoaded is
     * called on a tap with the position and the tapped item's id.
     */
    public interface MangaGridCallback {
        public RequestData_Search createRequestData(int offset, int count);
        public void onPageLoaded(int index, int mid);
    }

    private MangaGridCallback callback = null;
    private MangaLoadTask loadTask = null;
    /**
     * loading blocks a second request while one task runs; hasNext gates loading on scroll and
     * pull-up.
     */
    private boolean loading = false;
    private boolean hasNext = false;

    private PullToRefreshGridView refreshGrid;
    private GridView gridView = null;
    private EmptyView emptyView;
    private ViewDownloadStatusBox statusBox = null;

    public interface GridCompletedListener {}

    /**
     * MangaLoadTask casts this listener to ActivityMangaGrid to report each load, so it must be
     * that class or the cast throws ClassCastException.
     */
    private GridCompletedListener completedListener = null;
    /**
     * Time of the last tap, accepted or ignored, used for the 800 ms double-tap guard.
     */
    private long lastClickTime;

    /**
     * Sort state is captured from the first page only; rankMode 1 makes isRankMode true.
     */
    private int sort = 0;
    private int rankMode = 0;
    private boolean needRankIndex = false;
    private IdNamePair[] sortTypes = null;

    private int tagPadding;
    /**
     * scrollingUp is true when the first visible cell moved to a later item or higher on screen;
     * scrolling is set by drag or fling, cleared on idle, and decides whether GridAdapter defers
     * covers.
     */
    private boolean scrollingUp = true;
    private boolean scrolling = false;
    private int firstVisibleIndex;
    private int firstVisibleTop;

    public interface ScrollCallback {}

    /**
     * Cast to ActivityMangaGrid in ScrollListener to fade its mask view.
     */
    private ScrollCallback scrollCallback = null;

    /**
     * Next number for makeRankLabel; starts at 1 and is reset by reload.
     */
    private int rankCounter = 1;

    public ViewNetMangaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Linear scan for the first cell with this mid, -1 if none; every incoming entry is checked,
     * so a page costs its length times the current list size.
     */
    private static int findItemIndex(ViewNetMangaGrid gridView, int mid) {
        for (int i = 0; i < gridView.items.size(); ++i) {
            GridItem item = gridView.items.get(i);
            if (item.id == mid)
                return i;
        }
        return -1;
    }

    /**
     * Prefixes the running rank, so the first call gives "1.text" and the next "2.text"; reload()
     * starts the count again.
     */
    private static String makeRankLabel(ViewNetMangaGrid grid, String text) {
        int rankNumber = grid.rankCounter;
        String result = rankNumber + "." + text;
        grid.rankCounter = rankNumber + 1;
        return result;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {}

    /**
     * Pull-up only requests a page when more exist and the last cell is on screen.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        if (!hasNext) return;
        if (this.gridView.getLastVisiblePosition() == (this.gridView.getCount() - 1))
            loadNextPage();
    }

    /**
     * Binds items to cells with a view holder; views without a holder tag are inflated anew at
     * itemWidth by itemHeight.
     */
    private class GridAdapter extends BaseAdapter {
        GridAdapter() {}

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            ListItemHolder viewHolder;
            View convertView = oldView;
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131493071, parent, false);

                viewHolder = new ListItemHolder();
                viewHolder.itemLayout = (LinearLayout) convertView;
                viewHolder.itemLayout.setLayoutParams(new GridView.LayoutParams(itemWidth, itemHeight));

                viewHolder.titleView = (TextView) convertView.findViewById(R.id.name);

                viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.date);

                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);

                viewHolder.iconView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, imageHeight));

                viewHolder.contentView = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListItemHolder) convertView.getTag();
            }

            GridItem item = items.get(position);
            viewHolder.titleView.setText(Html.fromHtml(item.title));
            viewHolder.subtitleView.setText(item.subtitle);
            viewHolder.contentView.setText(item.detail);
            // Type 2 entries carry a ComicShowSearchInfo; status 0 turns the detail into a padded
            // tag with its own background and colour, and every other case resets those, since a
            // recycled view may still carry the tag style.
            if (item.type == 2) {
                ComicShowSearchInfo comicShowSearchInfo = (ComicShowSearchInfo) item.info;
                if (comicShowSearchInfo.status == 0) {
                    viewHolder.contentView.setBackgroundResource(2131231635);
                    viewHolder.contentView.setTextColor(getContext().getResources().getColor(2131099936));
                    viewHolder.contentView.setPadding(tagPadding, 0, tagPadding, 0);
                } else {
                    viewHolder.contentView.setBackgroundDrawable(null);
                    viewHolder.contentView.setTextColor(getContext().getResources().getColor(2131099943));
                    viewHolder.contentView.setPadding(0, 0, 0, 0);
                }
            } else {
                viewHolder.contentView.setBackgroundDrawable(null);
                viewHolder.contentView.setTextColor(getContext().getResources().getColor(2131099943));
                viewHolder.contentView.setPadding(0, 0, 0, 0);
            }

            // The icon's tag holds a URL only while its load is deferred; null means the shown
            // image is current.
            if (TextUtils.isEmpty(item.imageUrl)) {
                viewHolder.iconView.setImageURI(null);
                viewHolder.iconView.setTag(null);
            } else {
                Uri uri = Uri.parse(item.imageUrl);

                // While scrolling, only covers already in Fresco's bitmap memory cache are set at
                // once; others stay blank until loadVisibleImages.
                if (scrolling && !Fresco.getImagePipeline().isInBitmapMemoryCache(uri)) {
                    viewHolder.iconView.setImageURI(null);
                    // delay loading until scrolling stop
                    viewHolder.iconView.setTag(item.imageUrl);
                } else {
                    viewHolder.iconView.setImageURI(uri);
                    viewHolder.iconView.setTag(null);
                }
            }
            return convertView;
        }
    }

    /**
     * Loads one page: onPreExecute records the offset and shows progress, doInBackground asks the
     * callback for up to 36 entries, and onPostExecute appends them on the UI thread.
     */
    class MangaLoadTask extends ThreadPoolTask {
        int offset = 0;

        RequestData_Search result = null;

        @Override
        protected Object doInBackground(Object... params) {
            if (callback != null)
                result = callback.createRequestData(offset, 36);
            return null;
        }

        @Override
        protected void onCancelled() {
            // Clears the flag so a later loadNextPage is not blocked by the cancelled task.
            loading = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object taskResult) {
            super.onPostExecute(taskResult);

            if (isCancelled()) return;
            // Both are null before setupViews and after release; a late result is then dropped.
            if (statusBox == null || gridView == null)
                return;

            if (refreshGrid != null)
                refreshGrid.onRefreshComplete();
            statusBox.hideBox();
            loading = false;

            // A null result or non-zero retCode shows the error and reports failure with the
            // unchanged loadedCount.
            if (result == null || result.retCode != 0) {
                showLoadError();
                if (completedListener != null) {
                    ((ActivityMangaGrid) completedListener).onSortDataLoaded(loadedCount, false);
                }
                return;
            }

            // Pulling from the end stays enabled only while the server reports more pages.
            if (result.hasNext)
                refreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            else
                refreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);

            MangaInfo[] infos = result.items;
            // An empty page still counts as a successful load for the listener and ends paging;
            // the refresh mode was already updated above.
            if (infos == null || infos.length < 1) {
                setHasNext(false);
                if (completedListener != null) {
                    ((ActivityMangaGrid) completedListener).onSortDataLoaded(loadedCount, true);
                }
                return;
            }

            String detail;
            for (MangaInfo info : infos) {
                // Entries whose mid is already listed are skipped, so overlapping pages add no
                // duplicates.
                if (findItemIndex(ViewNetMangaGrid.this, info.mid) != -1) continue;

                String subtitle = info.subtitle;
                detail = info.lastUpdate;
                String title = info.name;
                // Labels by source: 2 uses the start date as subtitle and a status label as
                // detail; 1 formats the name into a string resource; others wrap a non-empty
                // lastUpdate in a format and mark finished titles.
                if (info.source == 2) {
                    ComicShowSearchInfo comicShowSearchInfo = (ComicShowSearchInfo) info;
                    subtitle = BukaUtils.formatDateChinese(comicShowSearchInfo.startTime);
                    detail = GoodsInfo.getStatusLabel(getContext(), comicShowSearchInfo.status, comicShowSearchInfo.clsId);
                } else if (info.source == 1) {
                    title = getContext().getString(2131689968, info.name);
                } else {
                    if (!detail.equals(""))
                        detail = String.format(getContext().getString(2131690267), info.lastUpdate);
                    if (info.finish == 1)
                        title = String.format(getContext().getString(2131689964), title);
                }

                // Rank numbers follow append order, so skipped duplicates take no number.
                if (needRankIndex)
                    title = makeRankLabel(ViewNetMangaGrid.this, title);

                // A type of 1 maps to 3 whatever the source; otherwise the source becomes the cell
                // type, so getView's type 2 branch sees only source 2 entries, whose info is a
                // ComicShowSearchInfo as cast above.
                int type = 0;
                if (info.type == 1)
                    type = 3;
                else
                    type = info.source;

                items.add(new GridItem(info.mid, info.rate, title, subtitle, detail, info.logoPath, type, info));
            }

            // Sort settings come only from the first page after a reload.
            if (loadedCount == 0) {
                sort = result.selectedSort;
                rankMode = result.rememberSort;
                sortTypes = result.sortOptions;
            }

            setHasNext(result.hasNext);
            notifyDataChanged();

            // The listener sees loadedCount before this page is added to it.
            if (completedListener != null) {
                ((ActivityMangaGrid) completedListener).onSortDataLoaded(loadedCount, true);
            }

            // A page of 36 with 2 exhibitions and more to come moves loadedCount from 0 to 34;
            // with no more pages it stays where it was.
            int infosCount = infos.length;

            if (result.exhibitions != null && result.exhibitions.length > 0) {
                infosCount -= result.exhibitions.length;
            }

            loadedCount += (result.hasNext ? infosCount : 0);
        }

        @Override
        protected void onPreExecute() {
            loading = true;

            // Offset 0 means a first page, which uses the full loading box in statusBox; later
            // pages call setNextBtnStatus(1) instead.
            offset = loadedCount;
            if (offset == 0)
                statusBox.showLoading();
            else
                setNextBtnStatus(1);

            super.onPreExecute();
        }
    }

    /**
     * Skips when no callback is set or a task is loading; an earlier task object is cancelled
     * before a new one starts on the pool.
     */
    private void loadNextPage() {
        if (callback == null) return;
        if (loading) return;

        if (this.loadTask != null)
            this.loadTask.cancel(true);

        this.loadTask = new MangaLoadTask();
        this.loadTask.executeOnThreadPool(new Void[0]);
    }

    /**
     * Compares the first visible position, then the top of the first child, with the saved values;
     * equal values keep the old direction. Index 4 then 7 gives scrollingUp true, and the same
     * index with top -10 then -40 also gives true.
     */
    private void updateScrollDirection() {
        scrolling = true;

        int newFirstVisibleIndex = gridView.getFirstVisiblePosition();
        int newFirstVisibleTop = 0;
        if (gridView.getChildCount() > 0)
            newFirstVisibleTop = gridView.getChildAt(0).getTop();

        if (newFirstVisibleIndex > firstVisibleIndex)
            scrollingUp = true;
        else if (newFirstVisibleIndex < firstVisibleIndex)
            scrollingUp = false;
        else {
            if (newFirstVisibleTop < firstVisibleTop)
                scrollingUp = true;
            else if (newFirstVisibleTop > firstVisibleTop)
                scrollingUp = false;
        }

        firstVisibleIndex = newFirstVisibleIndex;
        firstVisibleTop = newFirstVisibleTop;
    }

    /**
     * Returns null for out-of-range positions or after release instead of throwing.
     */
    public Object getItem(int pos) {
        if (items == null || pos >= items.size() || pos < 0)
            return null;
        return items.get(pos);
    }

    /**
     * Restarts from the first page: cancels the running task, empties the grid, resets rank
     * numbering and offset, and clears loading directly so the loadNextPage below is not skipped.
     */
    public void reload() {
        if (this.loadTask != null)
            this.loadTask.cancel(true);

        this.items.clear();
        rankCounter = 1;
        loadedCount = 0;
        this.loading = false;
        this.setHasNext(false);
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();

        loadNextPage();
    }

    public void notifyDataChanged() {
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    private void setHasNext(boolean value) {
        hasNext = value;
    }

    /**
     * With nothing loaded the status box offers a retry, which reaches onRetry and loadNextPage;
     * otherwise setNextBtnStatus(2) is called.
     */
    protected void showLoadError() {
        if (loadedCount == 0)
            statusBox.showErrorWithRetry(2131690344, 2131690345, 0);
        else
            setNextBtnStatus(2);
    }

    public void setNextBtnStatus(int type) {
    }

    public boolean isRankMode() {
        return rankMode == 1;
    }

    /**
     * Must run before any load, since MangaLoadTask uses statusBox and gridView; cell width comes
     * from the full screen width, not this view's width.
     */
    public void setupViews(int s) {
        int gridWidth = getResources().getDisplayMetrics().widthPixels;
        int paddingH = (int) getResources().getDimension(2131165286);
        int paddingV = (int) getResources().getDimension(2131165287);
        int horizontalSpacing = (int) getResources().getDimension(2131165285);
        int verticalSpacing = (int) getResources().getDimension(2131165288);
        // (gridWidth - paddingH * 2 - horizontal spacing * 2) / 3 columns
        itemWidth = ActivityLauncher.divideRemaining(horizontalSpacing, 2, gridWidth - (paddingH * 2), 3);

        // Converts the sp and dp starting values to pixels in place.
        titleHeight = ScreenUtil.spToPx(titleHeight, getContext());
        infoHeight = ScreenUtil.dpToPx(infoHeight, getContext());

        imageHeight = (int) (itemWidth * 1.5f);
        itemHeight = imageHeight + titleHeight + infoHeight;

        refreshGrid = (PullToRefreshGridView) findViewById(R.id.gridview);
        refreshGrid.setOnRefreshListener(this);
        gridView = refreshGrid.getRefreshableView();
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setPadding(paddingH, paddingV, paddingH, paddingV);

        gridView.setClipChildren(false);
        gridView.setClipToPadding(false);

        this.emptyView = (EmptyView) findViewById(R.id.empty);
        refreshGrid.setEmptyView(this.emptyView);

        statusBox = (ViewDownloadStatusBox) findViewById(R.id.statusBox);
        statusBox.setIDownloadStatusBoxBtn(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id < -1 || callback == null) return;
                // Taps within 800 ms of the previous one are ignored and also restart the window,
                // so steady rapid tapping opens nothing after the first.
                if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime) < 800) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // id equals the position because getItemId returns the position.
                callback.onPageLoaded((int) id, items.get((int) id).id);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (id < -1 || callback == null) return false;
                // long press has no action of its own
                items.get((int) id);
                return false;
            }
        });
        gridView.setAdapter(this.adapter);
        gridView.setOnScrollListener(new ScrollListener());
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Horizontal padding for the status tag drawn in getView.
        tagPadding = ScreenUtil.dpToPx(3.0f, getContext());
    }

    public void setNeedRankIndex(boolean needRankIndex) {
        this.needRankIndex = needRankIndex;
    }

    /**
     * Fades the host's mask, pages on reaching the end, and tracks scroll state for deferred
     * covers.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        ScrollListener() {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollCallback != null) {
                View v = view.getChildAt(firstVisibleItem);
                if (v != null) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // With item 0 first, a screen y of 140 px gives alpha 1 - 140 / 280 = 0.5; any
                    // later first item keeps the mask opaque.
                    ActivityMangaGrid activity = (ActivityMangaGrid) scrollCallback;
                    // header alpha follows the first row's position on screen
                    if (firstVisibleItem == 0)
                        activity.maskView.setAlpha(1.0f - (float) (location[1] / 280.0));
                    else
                        activity.maskView.setAlpha(1.0f);
                }
            }

            // Reaching the last cell while more pages exist requests one; loadNextPage's loading
            // check absorbs repeated calls during the same scroll.
            if (hasNext && view.getLastVisiblePosition() == (view.getCount() - 1))
                loadNextPage();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Drag and fling mark scrolling and update the direction; idle sets the covers
            // deferred meanwhile.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ViewNetMangaGrid.onScrollFling(ViewNetMangaGrid.this);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadVisibleImages(ViewNetMangaGrid.this);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    onScrollDragging(ViewNetMangaGrid.this);
                    break;
            }
        }
    }

    private static void onScrollFling(ViewNetMangaGrid grid) {
        grid.updateScrollDirection();
    }

    private static void onScrollDragging(ViewNetMangaGrid grid) {
        grid.updateScrollDirection();
    }

    /**
     * Detaches listeners, cancels any task and drops the list and callbacks; a finishing task then
     * sees it is cancelled and returns.
     */
    public void release() {
        if (gridView != null) {
            gridView.setOnScrollListener(null);
            gridView.setAdapter(null);
            gridView = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (statusBox != null) {
            statusBox.setIDownloadStatusBoxBtn(null);
            statusBox = null;
        }
        adapter = null;
        items.clear();
        items = null;
        callback = null;
        completedListener = null;
    }

    /**
     * Ends the scrolling state and sets each visible cell's deferred cover, walking children top
     * to bottom after scrolling up and bottom to top otherwise; clearing the tag marks the cover
     * as set.
     */
    private static void loadVisibleImages(ViewNetMangaGrid grid) {
        grid.scrolling = false;
        int start = 0;
        int end = grid.gridView.getChildCount();
        int delta = 1;
        // Reversed walk: with 6 children, i runs from 5 down to 0 and stops at -1.
        if (!grid.scrollingUp) {
            start = end - 1;
            delta = -1;
            end = -1;
        }
        for (int i = start; i != end; i += delta) {
            View v = grid.gridView.getChildAt(i);
            ListItemHolder holder = (ListItemHolder)v.getTag();
            String imageUrl = (String)holder.iconView.getTag();
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.iconView.setImageURI(Uri.parse(imageUrl));
                holder.iconView.setTag(null);
            }
        }
    }

    /**
     * Must be set before reload; without it loadNextPage does nothing.
     */
    public void setIViewNetMangaGrid(MangaGridCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRetry(int position) {
        loadNextPage();
    }

    public void setIMangaGridCompleted(GridCompletedListener listener) {
        this.completedListener = listener;
    }

    public int getSort() {
        return sort;
    }

    public IdNamePair[] getSortType() {
        return sortTypes;
    }

    public void setOnMangaGirdScrollListener(ScrollCallback listener) {
        this.scrollCallback = listener;
    }
}
