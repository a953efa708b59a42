/*
 * Saves the article as a draft only if it has text, then always closes the editor.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

class EditArticleExitConfirmListener implements DialogInterface.OnClickListener {
    final ActivityEditArticle article;

    EditArticleExitConfirmListener(ActivityEditArticle article) {
        this.article = article;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Text is trimmed before the check. A title of "  " with empty content is not saved, while
        // either field holding text causes saveArticle(0) to run.
        if (!TextUtils.isEmpty(this.article.contentEditor.getText().toString().trim()) || !TextUtils.isEmpty(this.article.titleEdit.getText().toString().trim())) {
            this.article.saveArticle(0);
        }
        this.article.finish();
    }
}
