/*
 * A Runnable, posted to a view's queue, that sets the refreshing state of the swipe layout in
 * either a FragmentCategoryGrid or a FragmentRecyclerView.
 */
package cn.elvetro.manga.md.fragment;

/**
 * Each constructor sets just one of fragment and view and leaves the other null; run relies on
 * that to pick its target.
 */
class RefreshRunnable implements Runnable {
    final boolean refreshing;
    final FragmentCategoryGrid fragment;
    final FragmentRecyclerView view;

    /**
     * Sets the refreshing state of the FragmentCategoryGrid's swipe refresh layout.
     */
    RefreshRunnable(FragmentCategoryGrid category_grid, boolean refreshing) {
        this.fragment = category_grid;
        this.view = null;
        this.refreshing = refreshing;
    }

    /** Sets the refreshing state of the FragmentRecyclerView's swipe refresh layout. */
    RefreshRunnable(FragmentRecyclerView view, boolean refreshing) {
        this.fragment = null;
        this.view = view;
        this.refreshing = refreshing;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The fragment is checked first; when it is null, the view set by the other constructor is
        // used.
        if (this.fragment != null) {
            this.fragment.swipeRefreshLayout.setRefreshing(this.refreshing);
            return;
        }
        view.swipeRefresh.setRefreshing(refreshing);
    }
}
