/*
 * Shows a paged network manga list: a ListView with a next-page footer, under a
 * ViewDownloadStatusBox for first-page errors. init builds these views and must run before refresh
 * or release, which use them. Pages load through NetMangaLoadTask, which loadNextPage starts in
 * three cases: the footer row scrolls into view, the footer is tapped after an error, or the
 * status box retry is pressed. Covers are cached under a key that packs item type and manga id,
 * and onBitmapLoaded keeps only covers near the visible rows.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.BitmapCallback;
import cn.elvetro.manga.logic.SortType;

import java.util.ArrayList;
import java.util.List;

public class ViewNetMangaList extends RelativeLayout implements AbsListView.OnScrollListener, BitmapCallback, ViewDownloadStatusBox.OnStatusBoxButtonListener {
    /**
     * Page counter; 0 means the first page, and it decides where showError reports a failure.
     */
    int pageIndex = 0;
    List items = new ArrayList();
    private NetMangaListAdapter adapter = new NetMangaListAdapter(this);
    ViewNetMangaListener listener = null;
    private NetMangaLoadTask loadTask = null;
    /**
     * Stops loadNextPage from starting a second load; refresh clears it.
     */
    boolean loading = false;
    private boolean hasNext = false;
    ListView listView = null;
    private LinearLayout footerView = null;
    private TextView footerText = null;
    private ProgressBar footerProgress = null;
    ViewDownloadStatusBox statusBox = null;
    /**
     * Set when the footer shows an error; it stops scroll-driven loading until a footer tap or
     * refresh clears it.
     */
    boolean loadFinished = false;
    MangaListCompletedListener completedListener = null;
    int sort = 0;
    int sortIndex = 0;
    SortType[] sortTypes = null;
    BitmapCache imageLoader = new BitmapCache();
    boolean ascending = true;
    int totalCount;
    int scrollState = 0;

    public ViewNetMangaList(Context context) {
        super(context);
    }

    public ViewNetMangaList(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public ViewNetMangaList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Matches both type and id, because the packed cover key carries both.
     */
    private int indexOfItem(int type, int mangaId) {
        for (int index = 0; index < this.items.size(); index++) {
            if ((((NetMangaItem) this.items.get(index)).type == type) && (((NetMangaItem) this.items.get(index)).mangaId == mangaId)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The top two bits of a key from makeKey, so a value from 0 to 3.
     */
    private int extractType(int key) {
        return key >>> 30;
    }

    /**
     * Shifting left and then unsigned right by two clears the top two bits and keeps the low 30.
     * Example: type 1 and id 5 pack to 0x40000005, which unpacks to type 1 and id 5.
     */
    private int extractId(int key) {
        return (key << 2) >>> 2;
    }

    final void loadNextPage() {
        // Returns without a listener or while a load runs; any older task is cancelled before a
        // new one starts.
        if (this.listener == null || this.loading) {
            return;
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new NetMangaLoadTask(this);
        this.loadTask.start((Object[]) new Void[0]);
    }

    // Packs the item type into the top two bits and the id into the rest.
    final int makeKey(int type, int mangaId) {
        // The round trip through extractType and extractId holds only when type is 0 to 3 and the
        // id fits in 30 bits; a larger id would spill into the type bits.
        return (type << 30) | mangaId;
    }

    /**
     * Matches on manga id alone and returns the first hit, whatever its type.
     */
    final int indexOfId(int mangaId) {
        for (int index = 0; index < this.items.size(); index++) {
            if (((NetMangaItem) this.items.get(index)).mangaId == mangaId) {
                return index;
            }
        }
        return -1;
    }

    final void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        if (this.footerView != null) {
            // Shows or hides the footer together with its divider.
            this.footerView.setVisibility(this.hasNext ? View.VISIBLE : View.GONE);
            this.listView.setFooterDividersEnabled(this.hasNext);
        }
    }

    public void notifyDataChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list with its footer and the status box over it. The first page loads once the
     * list is laid out with a listener set, because the footer row then shows as the last row.
     */
    public void init() {
        this.listView = new ListView(getContext());
        addView(this.listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.footerView = new LinearLayout(getContext());
        this.footerView.setGravity(Gravity.CENTER);
        this.footerProgress = new ProgressBar(getContext());
        this.footerText = new TextView(getContext());
        this.footerView.addView(this.footerProgress);
        this.footerView.addView(this.footerText);
        this.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the footer retries after a failed page.
                if (loadFinished) {
                    loadFinished = false;
                    loadNextPage();
                }
            }
        });
        // The footer counts in the ListView's item count, so onScroll sees it as the last
        // position.
        this.listView.addFooterView(this.footerView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(this);
        this.statusBox = new ViewDownloadStatusBox(getContext());
        addView(this.statusBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.statusBox.setIDownloadStatusBoxBtn(this);
        this.imageLoader.init(2, this);
        setHasNext(true);
    }

    /**
     * Drops the loaded manga and loads the first page again.
     */
    public void refresh() {
        // The old task is cancelled and loading cleared so the loadNextPage call at the end is not
        // refused.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loading = false;
        this.items.clear();
        // Back to page 0, so a failure now shows in the status box rather than in the footer.
        this.pageIndex = 0;
        this.loadFinished = false;
        this.statusBox.hideBox();
        notifyDataChanged();
        loadNextPage();
    }

    public void release() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.imageLoader.release();
        // Detaching the adapter leaves the list view with no rows.
        this.listView.setAdapter(null);
        this.completedListener = null;
    }

    /**
     * A chosen sort is worth keeping only for a list that offers sorts.
     */
    public boolean shouldSaveSort() {
        return this.sortTypes != null && this.sortTypes.length > 0;
    }

    @Override
    public void onRetry(int button) {
        // Status box retry; loadNextPage still ignores it while a load runs or when no listener is
        // set.
        loadNextPage();
    }

    @Override
    public void onBitmapLoaded(int key, Bitmap bitmap) {
        if (this.listView != null && bitmap != null) {
            int firstVisiblePosition = this.listView.getFirstVisiblePosition();
            int lastVisiblePosition = this.listView.getLastVisiblePosition();
            if (lastVisiblePosition >= firstVisiblePosition) {
                // The same window as the history grid: the visible range widened by its span on
                // each side, with a cap of span × 3. Example: first 4 and last 10 give span 6,
                // window −2 to 16 and a cap of 18.
                int visibleSpan = lastVisiblePosition - firstVisiblePosition;
                int keepEnd = lastVisiblePosition + visibleSpan;
                int keepStart = firstVisiblePosition - visibleSpan;
                // The key is unpacked to find the item; the remove calls below repack each item's
                // key so they hit the same entries put stores.
                int index = indexOfItem(extractType(key), extractId(key));
                if (index >= keepStart && index <= keepEnd) {
                    // Evict covers far from the visible range while the cache is too large.
                    for (int i = 0; i < this.items.size() && this.imageLoader.size() > visibleSpan * 3; i++) {
                        if (i < keepStart || i > keepEnd) {
                            int itemKey = makeKey(((NetMangaItem) this.items.get(i)).type, ((NetMangaItem) this.items.get(i)).mangaId);
                            this.imageLoader.remove(itemKey);
                        }
                    }
                    this.imageLoader.put(key, bitmap);
                    // Cover views are found by the tag "logo_" plus the packed key; null means the
                    // row is off screen, and only the cache changes.
                    ImageView imageView = (ImageView) this.listView.findViewWithTag(String.format("logo_%d", Integer.valueOf(key)));
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    protected void onReset() {
    }

    protected void showError(int error) {
        // A first-page failure takes over the status box with a retry button of id 0; a later one
        // marks the footer as failed.
        if (this.pageIndex == 0) {
            this.statusBox.showErrorWithRetry(R.string.tips_loaddata_error, R.string.action_retry, 0);
        } else {
            setNextBtnStatus(2);
        }
    }

    public int getSort() {
        return this.sort;
    }

    public SortType[] getSortType() {
        return this.sortTypes;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getCount includes the footer, so this fires once the footer row is the last visible one;
        // the loading guard in loadNextPage absorbs repeat calls during a scroll.
        if (this.hasNext && !this.loadFinished && view.getLastVisiblePosition() == view.getCount() - 1) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setIMangaListCompleted(MangaListCompletedListener mangaListCompletedListener) {
        this.completedListener = mangaListCompletedListener;
    }

    public void setIViewNetMangaList(ViewNetMangaListener netMangaListener) {
        this.listener = netMangaListener;
    }

    public void setNextBtnStatus(int status) {
        if (this.footerView == null) {
            return;
        }
        // Status 1 means loading and 2 means failure; any other value shows the plain next-page
        // text and leaves the progress bar as it was.
        int textRes = R.string.booklist_next_item;
        switch (status) {
            case 1:
                textRes = R.string.booklist_next_loading;
                this.footerProgress.setVisibility(View.VISIBLE);
                break;
            case 2:
                textRes = R.string.booklist_next_error;
                this.footerProgress.setVisibility(View.GONE);
                // Failure sets loadFinished, so onScroll stops loading and a footer tap becomes
                // the way to retry.
                this.loadFinished = true;
                break;
        }
        this.footerText.setText(textRes);
        // The footer is shown for every status, even after setHasNext(false) has hidden it.
        this.footerView.setVisibility(View.VISIBLE);
    }
}
