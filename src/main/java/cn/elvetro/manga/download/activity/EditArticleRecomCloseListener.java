/*
 * A click saves the recommendation article with argument 0 and closes the screen, whatever was
 * entered.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class EditArticleRecomCloseListener implements View.OnClickListener {
    final ActivityEditArticleRecom editRecom;

    EditArticleRecomCloseListener(ActivityEditArticleRecom editRecom) {
        this.editRecom = editRecom;
    }

    @Override
    public void onClick(View v) {
        this.editRecom.saveArticle(0);
        this.editRecom.finish();
    }
}
