package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

/**
 * Deletes the temporary pictures and closes the editor, discarding its content.
 */
class EditArticleExitListener implements DialogInterface.OnClickListener {
    final ActivityEditArticle article;

    EditArticleExitListener(ActivityEditArticle article) {
        this.article = article;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.article.deleteTempFiles(null);
        this.article.finish();
    }
}
