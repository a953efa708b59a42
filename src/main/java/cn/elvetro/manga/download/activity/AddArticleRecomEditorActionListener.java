/*
 * Submits the search box text to the recommendation screen when the keyboard's search action
 * fires.
 */
package cn.elvetro.manga.download.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddArticleRecomEditorActionListener implements TextView.OnEditorActionListener {
    final ActivityAddArticleRecom recom;

    AddArticleRecomEditorActionListener(ActivityAddArticleRecom recom) {
        this.recom = recom;
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            ActivityAddArticleRecom.setSearchText(this.recom, this.recom.searchInput.getText().toString());
        }
        return true;
    }
}
