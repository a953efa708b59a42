package cn.elvetro.manga.md.fragment;

/** Sets the refreshing state of the FragmentRecyclerView's swipe refresh layout. */
class RefreshRunnable implements Runnable {
    final FragmentRecyclerView view;
    final boolean refreshing;

    RefreshRunnable(FragmentRecyclerView view, boolean refreshing) {
        this.view = view;
        this.refreshing = refreshing;
    }

    @Override
    public void run() {
        // Posted rather than called directly so the change happens on a later pass of the view's
        // message queue.
        view.swipeRefresh.setRefreshing(refreshing);
    }
}
