/*
 * Shows one topic's panels in a two-column staggered grid, with an optional full-width banner
 * header on top and a load-more footer, fetching items from the server in pages of 50. onCreate
 * sets up the list and starts the first TopicLoadTask. Later loads start when scrolling nears the
 * end, when the footer is tapped, or when the status box's retry is pressed, and each goes through
 * loadTopics. The task builds its request from topicId and loadedCount on a pool thread, then on
 * the main thread appends the header and items, moves loadedCount forward, stores hasMore and
 * loadFailed, and refreshes the adapter. The adapter, the spacing decoration and the scroll
 * listener all read the shared headerItems, items and hasMore to decide whether a position is the
 * header, an item or the footer.
 */
package cn.elvetro.manga.download.activity;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.support2.ThreadPoolTask;

import butterknife.R;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PanelResult;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;
import cn.elvetro.manga.ui.ViewRecomListHeader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTopicDetail extends BukaTranslucentFragmentActivity implements ViewDownloadStatusBox.OnStatusBoxButtonListener, ViewRecomListHeader.RecomListHeaderListener {
    /**
     * Offset of the first page; onPostExecute compares loadedCount with it so the header and title
     * are applied only while nothing has been loaded yet.
     */
    public static final int START_INDEX = 0;
    private int topicId;
    private int screenWidth;
    private int coverWidth;
    /**
     * Number of items received so far, sent as the "start" offset of the next request; it grows
     * together with items, so after each success it equals items.size().
     */
    private int loadedCount;
    /**
     * Last hasNext flag from the server; while true the adapter adds one footer row after the
     * items.
     */
    private boolean hasMore;
    /**
     * Set when the last request failed; it turns the footer from a spinner into a tappable retry
     * row.
     */
    private boolean loadFailed = false;
    /**
     * True from onPreExecute until onPostExecute; the scroll listener starts no new request while
     * it is set.
     */
    private boolean loading = false;
    private TextView titleView;
    private ViewDownloadStatusBox statusBox;
    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Banner entries from the first page; when non-empty they take adapter position 0 and shift
     * every item's index by one.
     */
    public List<PanelResult.PanelItem> headerItems = new ArrayList<PanelResult.PanelItem>();
    public List<PanelResult.PanelItem> items = new ArrayList<PanelResult.PanelItem>();
    private TopicLoadTask loadTask;
    public ItemClickHandler itemClickHandler = new ItemClickHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492974);

        topicId = getIntent().getIntExtra("key_pid", 0);
        String topicTitle = getIntent().getStringExtra("key_title");
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int spacing = (int) getResources().getDimension(2131165490);
        // Two columns with full spacing on both outer edges and between them leave three gaps,
        // e.g. 1080 px wide with 30 px spacing gives (1080 - 90) / 2 = 495 px per cover.
        coverWidth = (screenWidth - spacing * 3) / 2;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = findViewById(R.id.title);
        if (!TextUtils.isEmpty(topicTitle)) {
            titleView.setText(topicTitle);
        }

        statusBox = (ViewDownloadStatusBox) findViewById(R.id.status_box);
        statusBox.setIDownloadStatusBoxBtn(this);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout move items between the columns to fill gaps left by covers of different
        // heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        adapter = new TopicAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true); // 列表尺寸不会因为内容改变而发生变化
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new TopicItemAnimator());
        recyclerView.addItemDecoration(new TopicSpacingDecoration(spacing));
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        // First load is not silent, so the full-screen status box shows loading and, on failure,
        // an error with retry.
        loadTopics(false);
    }

    /**
     * Cancels any task still held so that the new request replaces it; loadMore becomes the task's
     * silent flag, which keeps the status box hidden for paging requests.
     */
    private void loadTopics(boolean loadMore) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new TopicLoadTask(loadMore);
        loadTask.executeOnThreadPool(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusBox != null) {
            // Cleared so that the task's onPostExecute, which checks for null, no longer touches
            // the box after destroy.
            statusBox = null;
        }
        if (loadTask != null) {
            // Cancels the outstanding request when the screen goes away.
            loadTask.cancel(true);
            loadTask = null;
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
     * Called by the status box's retry button; reloads non-silently from the current loadedCount.
     */
    @Override
    public void onRetry(int time) {
        loadTopics(false);
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        /**
         * One slot per span; findLastVisibleItemPositions fills one entry for each of the two
         * columns.
         */
        private int[] lastVisiblePositions = new int[2];

        LoadMoreScrollListener() {
            super();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            layoutManager.findLastVisibleItemPositions(lastVisiblePositions);
            // 取各列中最大的可见位置
            int length = lastVisiblePositions.length;
            int lastVisibleItemPosition = lastVisiblePositions.length == 0 ? 0 : lastVisiblePositions[0];
            for (int i = 1; i < length; i++) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, lastVisiblePositions[i]);
            }
            // 判断是否滚动到底部，并且是向下滚动
            if (dy > 0 && lastVisibleItemPosition > adapter.getItemCount() - 5) {
                // Without this guard every scroll frame near the end would cancel and restart the
                // request.
                if (!loading) {
                    loadTopics(true);
                }
            }
        }
    }

    /**
     * One instance is shared by the footer container and every item container, told apart by view
     * id.
     */
    private class ItemClickHandler implements View.OnClickListener {
        ItemClickHandler() {
            super();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The footer only has this listener while loadFailed is set, so a tap retries the next
            // page silently.
            if (id == R.id.btn_load_more) {
                loadTopics(true);
            } else if (id == R.id.container) {
                // The tag is the index into items set in onBindViewHolder, already corrected for
                // the header.
                int index = (int) view.getTag();
                PanelResult.PanelItem item = items.get(index);
                RecordManager.openWithReferBundle(ActivityTopicDetail.this, item.ctrlType, item.ctrlParam,
                        ReaderConstants.REFER_TOPIC_DETAIL, null, item.title, 0);
            }
        }
    }

    /**
     * View types: 1 is the banner header, 2 a grid item, 3 the load-more footer.
     */
    private class TopicAdapter extends RecyclerView.Adapter {
        TopicAdapter() {
            super();
        }

        @Override
        public int getItemCount() {
            // E.g. 50 items plus a header plus a footer while hasMore gives 52 rows.
            int count = items.size();
            if (!headerItems.isEmpty()) {
                count++;
            }
            if (hasMore) {
                count++;
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            if (position == 0 && !headerItems.isEmpty()) {
                viewType = 1;
            } else if (position == getItemCount() - 1 && hasMore) {
                viewType = 3;
            } else {
                viewType = 2;
            }

            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PanelResult.PanelItem item;
            TopicViewHolder topicViewHolder;
            int viewType = holder.getItemViewType();
            // The footer shows either a retry text with a click listener, or a spinner with a
            // loading text and no listener.
            if (viewType == 3) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                if (loadFailed) {
                    footerViewHolder.container.setOnClickListener(itemClickHandler);
                    footerViewHolder.progress.setVisibility(View.GONE);
                    footerViewHolder.text.setText(2131690324);
                } else {
                    footerViewHolder.container.setOnClickListener(null);
                    footerViewHolder.progress.setVisibility(View.VISIBLE);
                    footerViewHolder.text.setText(2131690322);
                }
            } else if (viewType == 2) {
                // With a header, adapter position 3 maps to items[2]; without one, positions equal
                // item indexes.
                int index = headerItems.isEmpty() ? position : position - 1;
                item = items.get(index);
                topicViewHolder = (TopicViewHolder) holder;
                topicViewHolder.container.setTag(index);
                ViewGroup.LayoutParams layoutParams = topicViewHolder.cover.getLayoutParams();
                layoutParams.width = coverWidth;
                // Keeps the cover's aspect ratio at the fixed column width, e.g. a 300x400 image
                // at 495 px wide gets 495 * 400 / 300 = 660 px; multiplying first keeps integer
                // precision.
                layoutParams.height = coverWidth * item.height / item.width;
                topicViewHolder.cover.requestLayout();
                if (!TextUtils.isEmpty(item.logoUrl)) {
                    topicViewHolder.cover.setImageURI(Uri.parse(item.logoUrl));
                } else {
                    // Clears the previous image on a recycled holder when the item has no logo.
                    topicViewHolder.cover.setImageURI((String) null);
                }
                topicViewHolder.title.setText(item.title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            if (viewType == 1) {
                // The header gets its data only here, when the holder is created; onBindViewHolder
                // does nothing for type 1.
                final ViewRecomListHeader header = (ViewRecomListHeader) getLayoutInflater().inflate(2131493436, parent, false);
                PanelResult.PanelItem firstItem = headerItems.get(0);
                header.initViews();
                header.setData(headerItems);
                header.setRecomListHeaderListener(ActivityTopicDetail.this);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams();
                // Spans both columns, at full screen width, with its height following the first
                // header entry's aspect ratio.
                layoutParams.setFullSpan(true);
                layoutParams.width = screenWidth;
                layoutParams.height = screenWidth * firstItem.height / firstItem.width;
                header.requestLayout();
                // The listener removes itself on the first layout pass and does nothing else.
                header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                viewHolder = new HeaderViewHolder(header);
            } else if (viewType == 3) {
                view = getLayoutInflater().inflate(2131493202, parent, false);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // The footer also spans both columns.
                layoutParams.setFullSpan(true);
                layoutParams.width = screenWidth;
                view.setLayoutParams(layoutParams);
                FooterViewHolder footerViewHolder = new FooterViewHolder(view);
                footerViewHolder.container = (LinearLayout) view.findViewById(R.id.btn_load_more);
                footerViewHolder.progress = (ProgressBar) view.findViewById(R.id.progress);
                footerViewHolder.text = (TextView) view.findViewById(R.id.text);
                viewHolder = footerViewHolder;
            } else if (viewType == 2) {
                view = getLayoutInflater().inflate(2131493274, parent, false);
                TopicViewHolder topicViewHolder = new TopicViewHolder(view);
                topicViewHolder.container = (LinearLayout) view.findViewById(R.id.container);
                topicViewHolder.cover = (SimpleDraweeView) view.findViewById(R.id.cover);
                topicViewHolder.title = (TextView) view.findViewById(com.huawei.android.hms.base.R.id.name);
                // The listener is attached once per holder; which item was tapped comes from the
                // tag set on every bind.
                topicViewHolder.container.setOnClickListener(itemClickHandler);
                viewHolder = topicViewHolder;
            }
            return viewHolder;
        }

    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public SimpleDraweeView cover;
        public TextView title;

        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ProgressBar progress;
        public TextView text;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * After a move animation, for example an item moved to the other column, rebinds that row so
     * its offsets are worked out again for its new span.
     */
    private class TopicItemAnimator extends DefaultItemAnimator {
        TopicItemAnimator() {
            super();
        }

        @Override
        public void onMoveFinished(RecyclerView.ViewHolder item) {
            super.onMoveFinished(item);
            int position = item.getAdapterPosition();
            adapter.notifyItemChanged(position);
        }
    }

    private class TopicSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int halfSpacing;

        public TopicSpacingDecoration(int value) {
            spacing = value;
            halfSpacing = spacing / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            int position = ActivityTopicDetail.this.recyclerView.getChildAdapterPosition(view);
            // The header and footer are edge to edge with no inset.
            if ((!headerItems.isEmpty() && position == 0) || (hasMore && position == adapter.getItemCount() - 1)) {
                outRect.top = 0;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            } else {
                // Only the first row of grid items gets top spacing: positions 0 and 1 without a
                // header, 1 and 2 with one.
                if ((headerItems.isEmpty() && (position == 0 || position == 1)) || (!headerItems.isEmpty() && (position == 1 || position == 2))) {
                    outRect.top = spacing;
                } else {
                    outRect.top = 0;
                }
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // The outer edge gets full spacing and the inner edge half, so two halves make one
                // full gap between columns, matching the three gaps in coverWidth.
                if (lp.getSpanIndex() == 0) {
                    outRect.left = spacing;
                    outRect.right = halfSpacing;
                } else {
                    outRect.left = halfSpacing;
                    outRect.right = spacing;
                }
                outRect.bottom = 0;
            }
            // The last row, footer included, gets bottom spacing.
            if (position == adapter.getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        }
    }

    private class TopicLoadTask extends ThreadPoolTask<Void, Void, PanelResult> {
        /**
         * True for paging loads; failures then show only in the footer, not in the status box.
         */
        private boolean silent;

        public TopicLoadTask(boolean value) {
            super();
            silent = value;
        }

        @Override
        protected PanelResult doInBackground(Void... params) {
            PanelResult result = null;
            int pid = topicId;
            // The offset is read when the task runs, so it reflects every page already appended.
            int start = loadedCount;
            MangaApi api = new MangaApi();
            // Last stored list from shared preferences, sent as "lcpl"; empty if none is stored.
            String lcpList = PreferenceManager.getDefaultSharedPreferences(ActivityTopicDetail.this).getString("lastCPList", "");
            try {
                JSONObject req = new JSONObject();
                req.put("f", "func_recomhome3");
                req.put("iv", "1");
                req.put("pid", pid);
                req.put("start", start);
                // Asks for a page of 50 items.
                req.put("count", 50);
                req.put("topcount", 1);
                req.put("lcpl", lcpList);

                String jsonString = api.postToServer(req.toString());
                // An empty response leaves result null, which takes the failure branch below.
                if (!jsonString.equals("")) {
                    result = PanelResult.fromJson(jsonString);
                }
            } catch (JSONException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(PanelResult result) {
            super.onPostExecute(result);
            if (statusBox != null) {
                statusBox.hideBox();
            }
            loading = false;
            // Only a non-null result with retCode 0 counts as success.
            if (result != null && result.retCode == 0) {
                // Header entries and the panel title are taken only from the first page.
                if (loadedCount == START_INDEX) {
                    if (result.head != null) {
                        Collections.addAll(headerItems, result.head);
                    }
                    if (!TextUtils.isEmpty(result.panelName)) {
                        titleView.setText(result.panelName);
                    }
                }
                if (result.items != null) {
                    Collections.addAll(items, result.items);
                    loadedCount += result.items.length;
                }
                // The server's hasNext decides whether the footer row stays.
                hasMore = result.hasNext;
                loadFailed = false;
                adapter.notifyDataSetChanged();
            } else {
                // Silent paging failures show only through the footer's retry state.
                if (statusBox != null && !silent) {
                    statusBox.showErrorWithRetry(2131690344, 2131690345, 0);
                }
                loadFailed = true;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (statusBox != null && !silent) {
                statusBox.showLoading();
            }
            // Set before the background work starts, so the scroll listener stops firing until
            // this request finishes.
            loading = true;
        }
    }
}
