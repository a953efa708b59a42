package cn.elvetro.manga.ui;

import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.RecomItem;
import cn.elvetro.manga.logic.RecomService;
import cn.elvetro.manga.logic.RecommendItem;
import cn.elvetro.manga.md.model.response.recom.RecomResponse;
import cn.elvetro.manga.md.model.response.recom.RecomRowData;

/**
 * Loads the recommend page for a ViewRecommend: the top items go to its listener as the header,
 * the items of the rows become the waterfall's recommendations. The page comes whole, so there is
 * no next page.
 */
class RecommendLoadTask extends ThreadPoolTask<Object, Void, RecomResponse> {
    final ViewRecommend view;

    RecommendLoadTask(ViewRecommend view) {
        this.view = view;
    }

    void start(Object... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected void onPreExecute() {
        view.loading = true;
        if (view.page > 0)
            view.setNextBtnStatus(1);
    }

    @Override
    protected RecomResponse doInBackground(Object... params) {
        return new RecomService().fetchRecom();
    }

    @Override
    protected void onCancelled() {
        view.loading = false;
    }

    @Override
    protected void onPostExecute(RecomResponse result) {
        view.loading = false;
        if (result == null || result.code != 0) {
            view.showError(0);
            return;
        }
        if (view.page == 0 && view.listener != null) {
            view.listener.showHeaders(result.topItems);
        }
        for (RecomRowData row : result.rows) {
            for (RecomItem recomItem : row.items) {
                RecommendItem item = new RecommendItem();
                item.id = view.items.size();
                item.title = recomItem.title;
                item.imageUrl = recomItem.cover;
                item.linkType = recomItem.type;
                item.linkParam = recomItem.id;
                item.count = recomItem.imageWidth;
                item.position = recomItem.imageHeight;
                view.items.add(item);
            }
        }
        view.page++;
        view.statusBox.hideBox();
        view.setHasNext(false);
        view.notifyAdapter();
    }
}
