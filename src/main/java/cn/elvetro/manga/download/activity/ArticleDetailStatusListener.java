/*
 * Handles retry presses from the article detail screen's download status box, where the int names
 * the kind of retry. Kind 1 reloads the whole detail through loadDetail. Kind 2 reloads only the
 * web page held by the title row at adapter position 0 and then shows the loading state. Any other
 * kind is ignored.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

import cn.elvetro.manga.md.widget.ArticleDetailTitleLayout;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

class ArticleDetailStatusListener implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
    final ActivityArticleDetail activity;

    ArticleDetailStatusListener(ActivityArticleDetail activityArticleDetail) {
        this.activity = activityArticleDetail;
    }

    @Override // cn.elvetro.manga.ui.ViewDownloadStatusBox.OnStatusBoxButtonListener
    public void onRetry(int i) {
        if (i == 1) {
            this.activity.loadDetail();
            return;
        }
        if (i == 2) {
            // The holder at position 0 is null when it is off screen or not laid out; nothing is
            // retried then.
            if (this.activity.recyclerView.findViewHolderForAdapterPosition(0) == null) {
                return;
            }
            View view = this.activity.recyclerView.findViewHolderForAdapterPosition(0).itemView;
            // Kind 2 needs the title row and a loaded article, because the page is reloaded from
            // article.url and article.title. Without either, the status box is left as it was.
            if (!(view instanceof ArticleDetailTitleLayout) || this.activity.article == null) {
                return;
            }
            ((ArticleDetailTitleLayout) view).getWebAv().loadPage(this.activity.article.url, this.activity.article.title, false);
            this.activity.downloadStatusBox.showLoading();
        }
    }
}
