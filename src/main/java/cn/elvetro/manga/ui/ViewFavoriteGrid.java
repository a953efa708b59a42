/*
 * Shows the favorite manga as a grid of covers and passes taps and long presses to a
 * FavoriteListCallback by manga id. initView sizes the cells from the screen, installs the adapter
 * and makes the grid its own click and scroll listener. Covers are queued only once a scroll goes
 * idle: loadVisibleCovers ranks the visible ids first in the BitmapCache and then queues loads
 * around them. Loaded bitmaps go to a separate FavoriteCoverListener rather than to the grid.
 * setItemInfo merges fetched details into the items list, which both the adapter and the loader
 * read.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.FavoriteInfo;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewFavoriteGrid extends GridView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private FavoriteListCallback favoriteListCallback = null;
    /**
     * Entries are FavoriteItem; every method here casts to it, so nothing else may be added.
     */
    List items = new ArrayList();
    /**
     * Holds each item's chapter count by manga id and is filled only by setItemInfo.
     */
    private HashMap chapterCounts = new HashMap();
    BitmapCache imageLoader = new BitmapCache();
    /**
     * Sets the direction of the preload walk in loadVisibleCovers: forward from the first visible
     * cell when true, backward from the last when false.
     */
    boolean ascending = true;
    int scrollOffset = 0;
    /**
     * Set on touch or fling scrolling and cleared once the scroll goes idle.
     */
    boolean scrolling = false;
    int itemWidth;
    int itemHeight;
    int numColumns = 3;
    int coverSize = 56;
    ViewFavoriteGrid selfGrid;

    public ViewFavoriteGrid(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public ViewFavoriteGrid(Context context) {
        super(context);
        initView();
    }

    /**
     * Linear scan that returns the first position whose manga id matches, or -1.
     */
    private int indexOfManga(int mangaId) {
        for (int index = 0; index < this.items.size(); index++) {
            if (((FavoriteItem) this.items.get(index)).mangaId == mangaId) {
                return index;
            }
        }
        return -1;
    }

    // Drops everything up to and including the "第" marker.
    private String stripChapterPrefix(String title) {
        int index = title.indexOf("第");
        return index != -1 ? title.substring(index + 1) : title;
    }

    private void initView() {
        // Cells take the display width minus six 10 dp gaps, split over 3 or 4 columns, with a 2:3
        // shape. Example: a 1080 px display where 10 dp is 30 px gives (1080 − 180) / 3 = 300 px
        // wide and 450 px high.
        this.numColumns = ScreenUtil.isLargeScreen(getContext()) ? 4 : 3;
        this.itemWidth = (int) ((ScreenUtil.getDisplayWidth(getContext()) - (ScreenUtil.dpToPx(10.0f, getContext()) * 6.0f)) / ((float) this.numColumns));
        this.itemHeight = (int) (1.5f * ((float) this.itemWidth));
        setNumColumns(this.numColumns);
        setAdapter(new FavoriteGridAdapter(this, getContext()));
        // Loaded covers go to a FavoriteCoverListener bound to this grid, not to the grid itself.
        this.imageLoader.init(2, new FavoriteCoverListener(this));
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        setOnScrollListener(this);
        this.selfGrid = this;
        // Scales the 56 dp base by the screen scale factor to get the cover size in pixels.
        this.coverSize = (int) (ScreenUtil.getScaleFactor() * ScreenUtil.dpToPx(this.coverSize, getContext()));
    }

    private void onFlingScroll() {
        this.scrolling = true;
    }

    private void onTouchScroll() {
        this.scrolling = true;
    }

    private void loadVisibleCovers() {
        this.scrolling = false;
        int firstVisiblePosition = this.selfGrid.getFirstVisiblePosition();
        int lastVisiblePosition = this.selfGrid.getLastVisiblePosition();
        // Runs only when at least two positions are visible; with one or none, no covers are
        // queued.
        if (lastVisiblePosition > firstVisiblePosition) {
            int[] visibleIds = new int[(lastVisiblePosition - firstVisiblePosition) + 1];
            for (int i = 0; i < visibleIds.length; i++) {
                int position = firstVisiblePosition + i;
                // Positions past the end of items get id 0, so the array keeps one slot per
                // visible position.
                visibleIds[i] = (position < 0 || position >= this.items.size()) ? 0 : ((FavoriteItem) this.items.get(position)).mangaId;
            }
            this.imageLoader.setPriorityIds(visibleIds);
            // Queues three times the visible count. Example: first 6 and last 11 give 6 ids and 18
            // positions, 6 to 23 ascending or 11 down to −6 descending; positions outside the list
            // are skipped.
            int preloadCount = visibleIds.length * 3;
            int step = this.ascending ? 1 : -1;
            if (!this.ascending) {
                firstVisiblePosition = lastVisiblePosition;
            }
            for (int i = 0; i < preloadCount; i++) {
                int position = (i * step) + firstVisiblePosition;
                if (position >= 0 && position < this.items.size()) {
                    FavoriteItem favoriteItem = (FavoriteItem) this.items.get(position);
                    this.imageLoader.load(favoriteItem.mangaId, favoriteItem.coverUrl);
                }
            }
        }
    }

    /**
     * Ids in grid order, one per item; an empty grid gives an empty array.
     */
    public int[] getMangaIds() {
        int[] mangaIds = new int[this.items.size()];
        for (int i = 0; i < this.items.size(); i++) {
            mangaIds[i] = ((FavoriteItem) this.items.get(i)).mangaId;
        }
        return mangaIds;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FavoriteItem favoriteItem;
        // The item is read through the adapter view, so a missing callback or a null item makes
        // the tap do nothing.
        if (this.favoriteListCallback != null && (favoriteItem = (FavoriteItem) adapterView.getItemAtPosition(position)) != null) {
            this.favoriteListCallback.onMangaClick(favoriteItem.mangaId);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // Without a callback the long press is left unconsumed; with one it is consumed even when
        // the item is null.
        if (this.favoriteListCallback == null) {
            return false;
        }
        FavoriteItem favoriteItem = (FavoriteItem) adapterView.getItemAtPosition(position);
        if (favoriteItem != null) {
            this.favoriteListCallback.onMangaLongClick(favoriteItem.mangaId, favoriteItem.name, favoriteItem.readChapter, favoriteItem.lastUpdateChapter);
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // States 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states; covers are
        // queued only once scrolling stops.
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

    public void setFavoriteListCallback(FavoriteListCallback favoriteListCallback) {
        this.favoriteListCallback = favoriteListCallback;
    }

    /**
     * Keys must be Integer manga ids; items absent from the map keep their old status, chapters
     * and cover. The logo URL passes through BukaUtils.normalizeImageUrl before it becomes the
     * cover URL the loader uses.
     */
    public void setItemInfo(HashMap map) {
        for (int i = 0; i < this.items.size(); i++) {
            if (map.containsKey(Integer.valueOf(((FavoriteItem) this.items.get(i)).mangaId))) {
                FavoriteItem favoriteItem = (FavoriteItem) this.items.get(i);
                FavoriteInfo favoriteInfo = (FavoriteInfo) map.get(Integer.valueOf(favoriteItem.mangaId));
                favoriteItem.status = favoriteInfo.status;
                favoriteItem.lastUpdateChapter = favoriteInfo.lastUpdateChapter;
                favoriteItem.coverUrl = BukaUtils.normalizeImageUrl(favoriteInfo.logo);
                favoriteItem.chapterCount = favoriteInfo.chapterCount;
                this.chapterCounts.put(Integer.valueOf(favoriteItem.mangaId), favoriteInfo.chapterCount);
            }
        }
    }
}
