/*
 * A click only calls confirmDiscard on the editor. Nothing is saved directly here.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class EditArticleSaveListener implements View.OnClickListener {
    final ActivityEditArticle article;

    EditArticleSaveListener(ActivityEditArticle article) {
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        this.article.confirmDiscard();
    }
}
