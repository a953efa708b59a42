/*
 * Closes the tag screen with a cancelled result after calling saveArticleTags with 0.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.view.View;

class AddArticleTagCloseListener implements View.OnClickListener {
    final ActivityAddArticleTag tag;

    AddArticleTagCloseListener(ActivityAddArticleTag tag) {
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        this.tag.setResult(Activity.RESULT_CANCELED);
        // This runs after the result is set and before finish().
        this.tag.saveArticleTags(0);
        this.tag.finish();
    }
}
