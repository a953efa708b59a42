/*
 * Shows reading-history manga as a cover grid with the same cell sizing and idle-time cover
 * preloading as the favorites grid, and passes taps and long presses to a HistoryListCallback by
 * manga id. Unlike that grid, it is its own BitmapCallback. onBitmapLoaded keeps a cover only for
 * items near the visible range, trims the cache before storing it and paints the matching cell,
 * which it finds by its tag.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.BitmapCallback;
import cn.elvetro.manga.util.CoverImageHelper;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewHistoryGrid extends GridView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BitmapCallback {
    private HistoryListCallback historyListCallback = null;
    /**
     * Entries are HistoryItem; positions in this list are the grid positions used by clicks and by
     * cover loading.
     */
    List items = new ArrayList();
    BitmapCache imageLoader = new BitmapCache();
    /**
     * Sets the direction of the preload walk: forward from the first visible cell when true,
     * backward from the last when false.
     */
    boolean ascending = true;
    int scrollOffset = 0;
    boolean scrolling;
    int itemWidth;
    int itemHeight;
    int numColumns = 3;
    private boolean scrollDirtyFlag = false;
    int coverSize = 56;

    public ViewHistoryGrid(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public ViewHistoryGrid(Context context) {
        super(context);
        initView();
    }

    private int indexOfManga(int mangaId) {
        for (int index = 0; index < this.items.size(); index++) {
            if (((HistoryItem) this.items.get(index)).mangaId == mangaId) {
                return index;
            }
        }
        return -1;
    }

    private void initView() {
        this.coverSize = (int) (ScreenUtil.getScaleFactor() * ScreenUtil.dpToPx(this.coverSize, getContext()));
        this.numColumns = ScreenUtil.isLargeScreen(getContext()) ? 4 : 3;
        this.itemWidth = (int) ((ScreenUtil.getDisplayWidth(getContext()) - (ScreenUtil.dpToPx(10.0f, getContext()) * 6.0f)) / ((float) this.numColumns));
        this.itemHeight = (int) (1.5f * ((float) this.itemWidth));
        setNumColumns(this.numColumns);
        setAdapter(new HistoryGridAdapter(this, getContext()));
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        setOnScrollListener(this);
        // Registers the grid itself, so loaded covers arrive in onBitmapLoaded.
        this.imageLoader.init(2, this);
    }

    private void onFlingScroll() {
        this.scrolling = true;
    }

    private void onTouchScroll() {
        this.scrolling = true;
    }

    private void loadVisibleCovers() {
        this.scrolling = false;
        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();
        // Needs at least two visible positions; positions past the end of items get id 0.
        if (lastVisiblePosition > firstVisiblePosition) {
            int[] visibleIds = new int[(lastVisiblePosition - firstVisiblePosition) + 1];
            for (int i = 0; i < visibleIds.length; i++) {
                int position = firstVisiblePosition + i;
                visibleIds[i] = (position < 0 || position >= this.items.size()) ? 0 : ((HistoryItem) this.items.get(position)).mangaId;
            }
            this.imageLoader.setPriorityIds(visibleIds);
            // Preloads three times the visible count in the chosen direction and skips
            // out-of-range positions. Example: first 0 and last 8, ascending, load whichever of
            // positions 0 to 26 exist.
            int preloadCount = visibleIds.length * 3;
            int step = this.ascending ? 1 : -1;
            if (!this.ascending) {
                firstVisiblePosition = lastVisiblePosition;
            }
            for (int i = 0; i < preloadCount; i++) {
                int position = (i * step) + firstVisiblePosition;
                if (position >= 0 && position < this.items.size()) {
                    HistoryItem historyItem = (HistoryItem) this.items.get(position);
                    this.imageLoader.load(historyItem.mangaId, historyItem.coverUrl);
                }
            }
        }
    }

    @Override
    public void onBitmapLoaded(int mangaId, Bitmap bitmap) {
        // A null bitmap is ignored and leaves the cell as it was.
        if (bitmap != null) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();
            if (lastVisiblePosition >= firstVisiblePosition) {
                int visibleSpan = lastVisiblePosition - firstVisiblePosition;
                int index = indexOfManga(mangaId);
                // The kept window is the visible range widened by its own span on each side.
                // Example: first 10 and last 15 give span 5, window 5 to 20 and a cache cap of 15
                // entries; a cover for position 30 is dropped without being cached.
                int keepEnd = lastVisiblePosition + visibleSpan;
                int keepStart = firstVisiblePosition - visibleSpan;
                if (index >= keepStart && index <= keepEnd) {
                    // Evict covers far from the visible range while the cache is too large.
                    for (int i = 0; i < this.items.size() && this.imageLoader.size() > visibleSpan * 3; i++) {
                        // The scan runs from position 0 and stops as soon as the cache is within
                        // the cap, so covers before the window are removed first.
                        if (i < keepStart || i > keepEnd) {
                            this.imageLoader.remove(((HistoryItem) this.items.get(i)).mangaId);
                        }
                    }
                    this.imageLoader.put(mangaId, bitmap);
                    // Cover views are found by the tag "hislogotag" plus the manga id; a cell that
                    // has scrolled away gives null, and only the cache is updated.
                    ImageView imageView = (ImageView) findViewWithTag(String.format("hislogotag%d", Integer.valueOf(mangaId)));
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        CoverImageHelper.getInstance().refresh(imageView, mangaId, getContext());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (this.historyListCallback != null) {
            // The clicked position indexes items directly, so grid positions must match the items
            // list one to one.
            this.historyListCallback.onMangaClick(((HistoryItem) this.items.get(position)).mangaId);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // Without a callback the long press is left unconsumed.
        if (this.historyListCallback == null) {
            return false;
        }
        this.historyListCallback.onMangaLongClick(((HistoryItem) this.items.get(position)).mangaId);
        return true;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states; covers are queued only
        // on idle.
        switch (scrollState) {
            case 0:
                loadVisibleCovers();
                break;
            case 1:
                onTouchScroll();
                break;
            case 2:
                onFlingScroll();
                break;
        }
    }

    public void setHistoryListCallback(HistoryListCallback historyListCallback) {
        this.historyListCallback = historyListCallback;
    }
}
