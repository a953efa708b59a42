package cn.elvetro.manga.md.fragment;

/**
 * Applies the stored refreshing state to the fragment's SwipeRefreshLayout when run on the UI
 * thread.
 */
class RefreshRunnable implements Runnable {
    final boolean refreshing;
    final FragmentCategoryGrid fragment;

    RefreshRunnable(FragmentCategoryGrid category_grid, boolean z) {
        this.fragment = category_grid;
        this.refreshing = z;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.swipeRefreshLayout.setRefreshing(this.refreshing);
    }
}
