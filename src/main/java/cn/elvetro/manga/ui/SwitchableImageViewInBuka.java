/*
 * Shows a chapter one page at a time in an image switcher whose adapter reports Integer.MAX_VALUE
 * items and maps each position to a page by a fixed offset. An inner PageHolder owns three
 * recycled sub views for the previous, current and next page. setPosition and committed switches
 * move its current page, which rotates those views, rebinds page numbers and asks the
 * ChapterLoader for missing images. The loader reports back through PageHolder as a TaskCallback,
 * and each result is posted to the UI thread before it touches the views. Subclasses supply the
 * sub view layout and may change how paging commands behave.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.cache.BorderPageProvider;
import app.cache.ImagePageProvider.CachedPage;
import app.cache.CacheStore.Slot;
import cn.elvetro.common.widget.BukaImageSwitcher;
import cn.elvetro.manga.logic.ChapterLoader;
import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.PageViewer;
import cn.elvetro.manga.logic.ReaderListener;
import cn.elvetro.manga.logic.TaskCallback;

public abstract class SwitchableImageViewInBuka extends BukaImageSwitcher implements
        PageViewer {
    protected PageHolder pageHolder = new PageHolder();
    protected ChapterLoader loader = null;
    protected ReaderListener eventCallback = null;
    protected View headerView = null, footerView = null;
    /**
     * Direction of the last page change: true on the first change or when moving to a higher page.
     * loadPages uses it to pick which neighbour to load and whether to flag the page two ahead.
     */
    protected boolean forward2 = true;
    protected int minPage = 0;
    /**
     * maxPage starts below minPage, so no page counts as in range until setPageRange or a loader
     * progress report sets the bounds.
     */
    protected int maxPage = -1;
    /**
     * Set when a refresh is requested mid-switch; finishSwitch clears it and replays refreshViews.
     */
    protected boolean pendingRefresh = false;

    /**
     * The sub views are created here, before any subclass constructor body has run, so
     * getChildrenResourceId must not rely on subclass fields.
     */
    public SwitchableImageViewInBuka(Context context) {
        super(context);

        // create sub views according to the mode of this instance
        pageHolder.createSubViews(context);
    }

    /**
     * Layout inflated three times, once per sub view; its root must be a BukaSubViewInSwitcher,
     * since it is cast to one.
     */
    protected abstract int getChildrenResourceId();

    protected void refreshViews() {
        // A refresh requested during a switch is deferred to finishSwitch; otherwise the current
        // position is set again at once.
        if (isSwitching()) {
            pendingRefresh = true;
        } else {
            setCurrentPosition(currentIndex);
        }
    }

    /**
     * positionToPage and pageToPosition are inverses: page 0 is position 1073741824, page -1 is
     * 1073741823 and page 3 is 1073741827.
     */
    public int positionToPage(int position) {
        return position - 1073741824;
    }

    public int pageToPosition(int page) {
        return 1073741824 + page;
    }

    /**
     * Only a committed switch moves the page, by one in the direction isForward reports; the
     * holder then rotates its views and loads whatever is now missing.
     */
    protected void advancePage(boolean result) {
        if (result) {
            int newCurPage = pageHolder.currentPage;
            if (isForward()) {
                newCurPage++;
            } else {
                newCurPage--;
            }
            pageHolder.setCurrentPage(newCurPage);
            pageHolder.loadPages();
        }
    }

    @Override
    public boolean beginSwitch(boolean forward) {
        if (!super.beginSwitch(forward))
            return false;
        return true;
    }

    @Override
    public void setData(ChapterLoader data) {
        loader = data;
        // getView reads the holder's current page and sub views at call time, so the new adapter
        // follows later page changes.
        setAdapter(new PageAdapter());
    }

    @Override
    public void clear() {
        // loader is null until setData has been called.
        loader.clear();
    }

    @Override
    public void show() {
        // show switches forward and refresh switches backward; the page number itself changes only
        // when finishSwitch commits.
        if (beginSwitch(true)) {
            animateSwitch(true);
        }
    }

    @Override
    public void refresh() {
        if (beginSwitch(false)) {
            animateSwitch(true);
        }
    }

    @Override
    public void finishSwitch(boolean commit) {
        // The page is advanced before the deferred refresh runs, so the refresh works on the new
        // current page.
        super.finishSwitch(commit);
        advancePage(commit);
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshViews();
        }
    }

    @Override
    public void setPageRange(int minPage, int maxPage) {
        this.minPage = minPage;
        this.maxPage = maxPage;
    }

    @Override
    public Bitmap getCurrentImage() {
        if (pageHolder != null) {
            BukaSubViewInSwitcher view = pageHolder.subViews[1];
            if (view != null) {
                return view.getBitmap();
            }
        }
        return null;
    }

    @Override
    public void setPosition(int page) {
        // The holder's current page is set before the switcher position, so the adapter already
        // maps this page to subViews[1]; images are requested last.
        pageHolder.setCurrentPage(page);

        setCurrentPosition(pageToPosition(page));

        pageHolder.loadPages();
    }

    @Override
    protected boolean handleSingleTap(MotionEvent e) {
        // A tap inside the current image's rect, compared in raw screen coordinates, on a view
        // tagged with an ImageSlot goes to onItemAction. If that is not handled, or the tap
        // missed, the listener's onTouchEvent gets the raw point; without a listener the result is
        // false.
        boolean result = false;
        Object tag = pageHolder.currentView().getTag();
        Boolean firstResult = tag != null && tag instanceof ImageSlot;
        if (firstResult) {
            ImageSlot slot = (ImageSlot) tag;
            Rect imageRect = pageHolder.currentView().getImageRect();
            if (imageRect != null
                    && imageRect.contains((int) e.getRawX(),
                    (int) e.getRawY())
                    && eventCallback != null) {
                result |= eventCallback.onItemAction(pageHolder.currentPage,
                        slot);
            }
        }
        if (result == false && eventCallback != null) {
            result |= eventCallback.onTouchEvent((int) e.getRawX(),
                    (int) e.getRawY());
        }
        return result;
    }

    @Override
    public void setDoubleTapToEnlarge(boolean value) {
        if (pageHolder != null) {
            for (int i = 0; i < pageHolder.subViews.length; i++) {
                if (pageHolder.subViews[i] != null) {
                    pageHolder.subViews[i].setDoubleTapToEnlarge(value);
                }
            }
        }
    }

    @Override
    public void setEventCallback(ReaderListener callback) {
        eventCallback = callback;
    }

    @Override
    public void setFooterView(View view) {
        footerView = view;
        refreshViews();
    }

    @Override
    public void setHeaderView(View view) {
        headerView = view;
        refreshViews();
    }

    /**
     * Both checks defer to the switcher on whether the neighbouring position can be shown.
     */
    public boolean hasNext() {
        return canShowPosition(currentIndex + 1);
    }

    public boolean hasPrevious() {
        return canShowPosition(currentIndex - 1);
    }

    /**
     * subViews[0], [1] and [2] hold the views for currentPage - 1, currentPage and currentPage +
     * 1; setCurrentPage rotates them so each loaded image stays with its page.
     */
    class PageHolder implements TaskCallback {
        protected final BukaSubViewInSwitcher[] subViews = new BukaSubViewInSwitcher[3];
        /**
         * Initial value that marks "no page set yet"; setCurrentPage treats the first change from
         * it as forward.
         */
        protected int currentPage = Integer.MAX_VALUE - 1;

        /**
         * Clears the loader's pending work, then requests the current page only if its view has no
         * image, otherwise reporting onStop at once. It then requests the neighbour on the side of
         * travel. Example: at page 5 moving forward, it requests 5 and 6 if they are missing and
         * flags 7; moving backward, it requests 4 instead and flags nothing.
         */
        public void loadPages() {
            if (loader == null)
                return;

            loader.clear();

            if (!subViews[1].hasImage()) {
                loader.update(currentPage, null, 3,
                        this);
            } else {
                if (eventCallback != null)
                    eventCallback.onStop(currentPage);
            }

            int index = forward2 ? 1 : -1;
            if (!subViews[1 + index].hasImage()) {
                loader.update(currentPage + index, null,
                        3, this);
            }
            // when flipping forward, prefetch the page after next
            if (forward2) {
                loader.setFlag(currentPage + 2, forward2,
                        5, this);
            }
        }

        public BukaSubViewInSwitcher currentView() {
            return subViews[1];
        }

        public void createSubViews(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < subViews.length; i++) {
                subViews[i] = (BukaSubViewInSwitcher) inflater.inflate(
                        getChildrenResourceId(), null, false);
                subViews[i].init();
            }
        }

        /**
         * Only views without an image are renumbered. For currentPage 5 the views cover pages 4, 5
         * and 6; a page outside minPage..maxPage gets -1, and a page with no loader status keeps
         * its old number.
         */
        protected void bindPages() {
            for (int i = 0; i < subViews.length; i++) {
                if (!subViews[i].hasImage()) {
                    int page = currentPage - 1 + i;
                    if (page < minPage || page > maxPage) {
                        subViews[i].setPageNumber(-1);
                    } else {
                        Slot slot = loader.getStatus(page);
                        if (slot != null) {
                            // The slot id picks the cast: 1 is a BorderPageProvider.PageInfo and 2 is a
                            // CachedPage. In both cases the shown number is pageOffset + 1, so
                            // offset 0 shows as page 1.
                            if (slot.id == 1) {
                                BorderPageProvider.PageInfo pageInfo = (BorderPageProvider.PageInfo) slot;
                                subViews[i].setPageNumber(pageInfo.pageOffset + 1);
                            } else if (slot.id == 2) {
                                CachedPage pageInfo = (CachedPage) slot;
                                subViews[i].setPageNumber(pageInfo.pageOffset + 1);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Replaces the page range with the two reported values without rebinding or refreshing any
         * view.
         */
        @Override
        public void onProgress(int page, int finishedPageCount) {
            minPage = page;
            maxPage = finishedPageCount;
        }

        @Override
        public void onResult(final int status, final int page,
                             final Object result, final ImageSlot slot, final int message) {
            // Results are handled on the UI thread through post. currentPage is read when the
            // Runnable runs, so a result for a page that has left the three-view window by then
            // changes no view.
            post(new Runnable() {
                @Override
                public void run() {
                    if (loader == null) {
                        return;
                    }

                    if (status == 2) {
                        // Status 2 only updates the last-page flag: with maxPage 20, a report for
                        // page 20 marks that view as last and, if it is the current page, tells
                        // the listener mode 0 instead of 1.
                        boolean isLastPage = (page >= maxPage);
                        // page index in sub views
                        int subIndex = page - currentPage;
                        if (subIndex >= -1 && subIndex <= 1) {
                            subViews[subIndex + 1].setLastPage(isLastPage);
                        }

                        if (eventCallback != null && page == currentPage) {
                            eventCallback.onModeChanged(isLastPage ? 0 : 1);
                        }
                    } else if (ImageSlot.isReady(slot)) {
                        // Example: at currentPage 5, a ready result for page 6 gives subIndex 1
                        // and fills subViews[2], while page 8 gives 3 and is dropped. The slot
                        // becomes the view's tag for handleSingleTap.
                        int subIndex = page - currentPage;
                        if (subIndex >= -1 && subIndex <= 1) {
                            subViews[subIndex + 1].setImage(slot.bitmap, slot.bounds);
                            subViews[subIndex + 1].setTag(slot);
                        }

                        if (subIndex == 0 && eventCallback != null) {
                            eventCallback.onStop(page);
                        }
                    }

                    // onSizeChanged is reported for every result, whatever its status or page.
                    if (eventCallback != null) {
                        eventCallback.onSizeChanged(status, page);
                    }
                }
            });

        }

        /**
         * Setting the same page does nothing. Moving from 5 to 6 turns the views for [4, 5, 6]
         * into [5, 6, reset], reusing the old page-4 view for 7. A move of two keeps only the view
         * that becomes the new neighbour and resets the other two, and any other jump resets all
         * three.
         */
        public void setCurrentPage(int newPage) {
            if (newPage != currentPage) {
                if (newPage == currentPage - 1) {
                    BukaSubViewInSwitcher subView = subViews[subViews.length - 1];
                    subView.reset();
                    for (int i = subViews.length - 1; i >= 1; i--) {
                        subViews[i] = subViews[i - 1];
                    }
                    subViews[0] = subView;
                } else if (newPage == currentPage + 1) {
                    BukaSubViewInSwitcher subView = subViews[0];
                    subView.reset();
                    for (int i = 0; i < subViews.length - 1; i++) {
                        subViews[i] = subViews[i + 1];
                    }
                    subViews[subViews.length - 1] = subView;
                } else if (newPage == currentPage - 2) {
                    BukaSubViewInSwitcher subView = subViews[subViews.length - 1];
                    subView.reset();
                    subViews[2] = subViews[0];
                    subViews[1].reset();
                    subViews[0] = subView;
                } else if (newPage == currentPage + 2) {
                    BukaSubViewInSwitcher subView = subViews[0];
                    subView.reset();
                    subViews[0] = subViews[2];
                    subViews[1].reset();
                    subViews[2] = subView;
                } else {
                    subViews[0].reset();
                    subViews[2].reset();
                    subViews[1].reset();
                }

                // The first change away from the initial value, or any increase, counts as
                // forward; an equal page never reaches here.
                if (currentPage == Integer.MAX_VALUE - 1
                        || newPage > currentPage) {
                    forward2 = true;
                } else if (newPage < currentPage) {
                    forward2 = false;
                }
                currentPage = newPage;
                // Numbers are bound only after currentPage is updated, so they match the new
                // window.
                bindPages();

                if (eventCallback != null) {
                    eventCallback.onIndexChanged(currentPage);
                }
            }
        }

    }

    /**
     * Only minPage - 1 (header), maxPage + 1 (footer) and the three pages around currentPage get a
     * view; every other position returns null. The header and footer checks come first, so they
     * win over a sub view for the same page.
     */
    class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the page number itself.
            return positionToPage(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int page = positionToPage(position);
            // everything beyond virtual page is empty
            if (page >= minPage - 1 && page <= maxPage + 1) {
                if (page == minPage - 1 && headerView != null) {
                    view = headerView;
                } else if (page == maxPage + 1 && footerView != null) {
                    view = footerView;
                } else if (page == pageHolder.currentPage) {
                    view = pageHolder.subViews[1];
                } else if (page == pageHolder.currentPage - 1) {
                    view = pageHolder.subViews[0];
                } else if (page == pageHolder.currentPage + 1) {
                    view = pageHolder.subViews[2];
                }
            }
            return view;
        }
    }
}
