/*
 * Close button for the article preview screen: every click finishes ActivityArticlePreview at
 * once, with no result set here.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class ArticlePreviewCloseListener implements View.OnClickListener {
    final ActivityArticlePreview activity;

    ArticlePreviewCloseListener(ActivityArticlePreview activityArticlePreview) {
        this.activity = activityArticlePreview;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
