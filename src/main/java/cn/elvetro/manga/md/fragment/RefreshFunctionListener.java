package cn.elvetro.manga.md.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshFunctionListener implements SwipeRefreshLayout.OnRefreshListener {
    public final FragmentFunctionAndCategories fragment;

    public RefreshFunctionListener(FragmentFunctionAndCategories fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Starts a fresh CategoryLoadTask on each pull-to-refresh; earlier tasks are not cancelled
        // here.
        fragment.new CategoryLoadTask().executeOnThreadPool(new Void[0]);
    }
}
