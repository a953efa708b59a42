/*
 * Ends the recommendation-picking screen when its cancel view is clicked, returning result code 0,
 * which Android defines as RESULT_CANCELED.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class AddArticleRecomCancelListener implements View.OnClickListener {
    final ActivityAddArticleRecom recom;

    AddArticleRecomCancelListener(ActivityAddArticleRecom recom) {
        this.recom = recom;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish() so it is delivered to the caller.
        this.recom.setResult(0);
        this.recom.finish();
    }
}
