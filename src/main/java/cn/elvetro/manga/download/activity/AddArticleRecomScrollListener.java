/*
 * Starts loading the next page of results when the user scrolls down near the end of the grid.
 */
package cn.elvetro.manga.download.activity;

import androidx.recyclerview.widget.RecyclerView;

class AddArticleRecomScrollListener extends RecyclerView.OnScrollListener {
    final ActivityAddArticleRecom recom;

    AddArticleRecomScrollListener(ActivityAddArticleRecom recom) {
        this.recom = recom;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int lastVisibleItem = this.recom.gridLayoutManager.findLastVisibleItemPosition();
        if (dy > 0 && lastVisibleItem >= this.recom.resultAdapter.getItemCount() - 3 && !this.recom.loading && this.recom.hasNextPage && this.recom.searchTask != null) {
            // Repeats the previous query, passing true as the second argument where the text
            // watcher passes false.
            this.recom.startSearch(this.recom.searchTask.query, true);
        }
    }
}
