/*
 * Sets how many grid columns each result cell spans.
 */
package cn.elvetro.manga.download.activity;

import androidx.recyclerview.widget.GridLayoutManager;

class AddArticleRecomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ActivityAddArticleRecom recom;

    AddArticleRecomSpanSizeLookup(ActivityAddArticleRecom recom) {
        this.recom = recom;
    }

    @Override
    public int getSpanSize(int position) {
        return (!this.recom.hasNextPage || position != this.recom.resultAdapter.getItemCount() + -1) ? 1 : this.recom.spanCount;
    }
}
