/*
 * A click closes the draft article screen.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class DraftArticleFinishListener implements View.OnClickListener {
    final ActivityDraftArticle article;

    DraftArticleFinishListener(ActivityDraftArticle article) {
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        this.article.finish();
    }
}
