/*
 * Shows recommended manga in a WaterfallView with a next-page footer and a ViewDownloadStatusBox,
 * loading pages through RecommendLoadTask. init inflates the layout and wires everything, and it
 * must run before refresh, which clears state and starts the first page. The waterfall calls back
 * on scroll and layout to queue covers near the screen, calls back near the bottom to load the
 * next page, and reports item taps. Covers are cached under the item's index in items, not its id,
 * so refresh drops them by index before it clears the list.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.BitmapCallback;
import cn.elvetro.manga.logic.RecommendItem;

import java.util.ArrayList;
import java.util.List;

public class ViewRecommend extends RelativeLayout implements BitmapCallback, ViewDownloadStatusBox.OnStatusBoxButtonListener, WaterfallListener {
    public int coverHeight = 40;
    public int padding = 16;
    public int titleSize = 26;
    public int titleHeight = 26;
    public int columnCount = 5;
    public int spacing = 10;
    public int textSize = 12;
    public int lineCount = 2;
    /**
     * Page counter; at 0 errors go to the status box, and on later pages they go to the footer.
     */
    int page = 0;
    boolean loading = false;
    private boolean hasNext = false;
    /**
     * Set when the footer shows a failure; it blocks onDistanceToBottom until a footer tap or
     * refresh clears it.
     */
    private boolean nextBtnDisabled = false;
    /**
     * init sets this to the placeholder color and the border paint to a light gray stroke.
     */
    Paint bodyPaint = new Paint();
    Paint borderPaint = new Paint();
    private LinearLayout footerView = null;
    private TextView footerText = null;
    private ProgressBar footerProgress = null;
    ViewDownloadStatusBox statusBox = null;
    private RecommendLoadTask loadTask = null;
    BitmapCache imageLoader = new BitmapCache();
    List items = new ArrayList();
    WaterfallView waterfall = null;
    RecommendListener listener = null;
    private RecommendAdapter refresher = null;
    private NinePatch topShadow = null;
    private NinePatch bottomShadow = null;

    public ViewRecommend(Context context) {
        super(context);
    }

    public ViewRecommend(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewRecommend(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Refuses without a listener or while loading; any older task is cancelled so only one is
     * running.
     */
    private void loadNextPage() {
        if (this.listener == null || this.loading) {
            return;
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new RecommendLoadTask(this);
        this.loadTask.start((Object[]) new Void[0]);
    }

    final void notifyAdapter() {
        if (this.refresher != null) {
            this.refresher.refresh();
        }
    }

    final int indexOfItem(int id) {
        for (int index = 0; index < this.items.size(); index++) {
            if (((RecommendItem) this.items.get(index)).id == id) {
                return index;
            }
        }
        return -1;
    }

    private void loadVisibleCovers() {
        if (this.waterfall == null || this.imageLoader == null) {
            return;
        }
        int bodyTop = this.waterfall.getBodyTop();
        int bodyBottom = this.waterfall.getBodyBottom();
        // Extend the range by one screen in the current direction.
        if (this.waterfall.enabled) {
            // Example: a body from 0 to 800 covers 0 to 1600 when the waterfall is enabled, and
            // −800 to 800 when it is not.
            bodyBottom += bodyBottom - bodyTop;
        } else {
            bodyTop -= bodyBottom - bodyTop;
        }
        // The returned positions are indices into items and become both the priority list and the
        // cache keys, so each must be a valid index.
        int[] itemPositions = this.waterfall.getItemPositions(bodyTop, bodyBottom);
        this.imageLoader.setPriorityIds(itemPositions);
        for (int position : itemPositions) {
            this.imageLoader.load(position, ((RecommendItem) this.items.get(position)).imageUrl);
        }
    }

    final void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        if (this.footerView != null) {
            this.footerView.setVisibility(this.hasNext ? View.VISIBLE : View.GONE);
        }
    }

    final void setNextBtnStatus(int status) {
        if (this.footerView == null) {
            return;
        }
        int textRes = R.string.booklist_next_item;
        switch (status) {
            case 1:
                textRes = R.string.booklist_next_loading;
                this.footerProgress.setVisibility(View.VISIBLE);
                break;
            case 2:
                textRes = R.string.booklist_next_error;
                this.footerProgress.setVisibility(View.GONE);
                this.nextBtnDisabled = true;
                break;
        }
        this.footerText.setText(textRes);
        this.footerView.setVisibility(View.VISIBLE);
    }

    protected void onReset() {
    }

    @Override
    public void onRetry(int button) {
        loadNextPage();
    }

    @Override
    public void onWaterfallScroll(int x, int y) {
        loadVisibleCovers();
    }

    @Override
    public void onBitmapLoaded(int index, Bitmap bitmap) {
        if (bitmap != null && this.waterfall != null) {
            int bodyTop = this.waterfall.getBodyTop();
            int bodyBottom = this.waterfall.getBodyBottom();
            // The keep range reaches one body height above the body, and below the bottom by the
            // distance from keepTop. Example: a body from 1000 to 1800 gives keepTop 200 and
            // keepBottom 1800 + 1600 = 3400.
            int keepTop = bodyTop - (bodyBottom - bodyTop);
            int keepBottom = bodyBottom + (bodyBottom - keepTop);
            Rect itemRect = this.waterfall.getItemRect(index);
            // Null means the waterfall has no rect for this index, so the bitmap is dropped.
            if (itemRect == null) {
                return;
            }
            // Covers for items wholly outside the keep range are dropped without being cached.
            if (itemRect.top > keepBottom || itemRect.bottom < keepTop) {
                return;
            }
            this.imageLoader.put(index, bitmap);
            // Redraws just this item with the cached cover.
            this.waterfall.reloadItem(index);
            // Evict covers outside the kept range while the cache is too large.
            for (int i = 0; i < this.items.size() && this.imageLoader.size() > 20; i++) {
                // The cap is a fixed 20 entries; the scan runs from index 0 and stops once the
                // cache is back under it, and items with no rect are kept.
                Rect otherRect = this.waterfall.getItemRect(i);
                if (otherRect != null && (otherRect.top > keepBottom || otherRect.bottom < keepTop)) {
                    this.imageLoader.remove(i);
                }
            }
        }
    }

    @Override
    public void onWaterfallLayout() {
        loadVisibleCovers();
    }

    protected void showError(int error) {
        if (this.page == 0) {
            this.statusBox.showErrorWithRetry(R.string.tips_loaddata_error, R.string.action_retry, 0);
        } else {
            setNextBtnStatus(2);
        }
    }

    @Override
    public void onWaterfallItemClick(int index) {
        // Out-of-range indices are ignored.
        if (this.listener != null && this.items != null && this.items.size() > index && index >= 0) {
            this.listener.onRecommendClick((RecommendItem) this.items.get(index));
        }
    }

    @Override
    public void onDistanceToBottom(int distance) {
        // Loads only when 0 ≤ distance < 100, more pages exist, no load is running and no failure
        // is showing.
        if (!this.hasNext || this.nextBtnDisabled || this.loading || distance < 0 || distance >= 100) {
            return;
        }
        loadNextPage();
    }

    public void setIViewRecommend(RecommendListener recommendListener) {
        this.listener = recommendListener;
    }

    /**
     * Builds the waterfall, its footer and status box, and starts the cover loader; must run
     * before refresh.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_recommend, this, true);
        this.waterfall = (WaterfallView) findViewById(R.id.waterfall);
        this.footerView = (LinearLayout) findViewById(R.id.footer_item);
        this.footerText = (TextView) findViewById(R.id.footer_text);
        this.footerProgress = (ProgressBar) findViewById(R.id.footer_progress);
        this.statusBox = (ViewDownloadStatusBox) findViewById(R.id.download_status_box);
        this.statusBox.init();
        this.statusBox.setIDownloadStatusBoxBtn(this);
        // The footer is the next-page button; a tap loads the next page again after an error.
        this.footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first lets onDistanceToBottom page again after this tap.
                nextBtnDisabled = false;
                loadNextPage();
            }
        });
        this.bodyPaint.setColor(getResources().getColor(R.color.image_placeholder));
        this.borderPaint.setColor(Color.LTGRAY);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.refresher = new RecommendAdapter(this);
        this.waterfall.setAdapter(this.refresher);
        this.waterfall.setIWaterfallView(this);
        this.imageLoader.init(3, this);
    }

    /**
     * Drops the loaded pages and loads the first one again.
     */
    public void refresh() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.loading = false;
        this.page = 0;
        this.nextBtnDisabled = false;
        // Cached covers are keyed by index, and reloaded items will reuse the same indices, so
        // these covers are removed before the list empties.
        for (int i = 0; i < this.items.size(); i++) {
            this.imageLoader.remove(i);
        }
        this.items.clear();
        // Pending loads for the old indices are dropped too.
        this.imageLoader.clearQueue();
        onReset();
        notifyAdapter();
        // The footer stays hidden and the status box shows loading until later calls change them.
        setHasNext(false);
        this.statusBox.showLoading();
        loadNextPage();
    }

    public void release() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.imageLoader.release();
        // Detaches the waterfall callbacks so scroll and layout events no longer reach this view.
        this.waterfall.setIWaterfallView(null);
        this.statusBox.release();
        this.items.clear();
    }

    /**
     * The header shows above the waterfall.
     */
    public void addHeader(ViewRecomListHeader header) {
        LinearLayout headerContainer = (LinearLayout) findViewById(R.id.header_container);
        // Any earlier header is removed, so at most one header shows.
        headerContainer.removeAllViews();
        headerContainer.addView(header);
    }
}
