package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

/**
 * Clears the draft and closes the editor, discarding its content.
 */
class EditArticleExitListener implements DialogInterface.OnClickListener {
    final ActivityEditArticle article;

    EditArticleExitListener(ActivityEditArticle article) {
        this.article = article;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.article.setDraft(null);
        this.article.finish();
    }
}
