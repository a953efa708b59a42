package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Request button: saves the list with status 1, then asks how to publish it.
 */
class EditArticleRecomClickListener implements View.OnClickListener {
    final ActivityEditArticleRecom activity;

    EditArticleRecomClickListener(ActivityEditArticleRecom activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The status is saved first, so the dialog acts on the stored list.
        this.activity.saveArticle(1);
        ActivityEditArticleRecom.showRecomDialog(this.activity);
    }
}
