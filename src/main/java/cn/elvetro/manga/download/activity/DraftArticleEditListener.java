/*
 * A click opens the article editor from the draft screen.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class DraftArticleEditListener implements View.OnClickListener {
    final ActivityDraftArticle article;

    DraftArticleEditListener(ActivityDraftArticle article) {
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        ActivityEditArticle.openEditor(this.article);
    }
}
