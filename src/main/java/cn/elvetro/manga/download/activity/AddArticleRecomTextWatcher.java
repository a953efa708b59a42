/*
 * Resets the result list and selection each time the search text changes.
 */
package cn.elvetro.manga.download.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class AddArticleRecomTextWatcher implements TextWatcher {
    final ActivityAddArticleRecom recom;

    AddArticleRecomTextWatcher(ActivityAddArticleRecom activityAddArticleRecom) {
        this.recom = activityAddArticleRecom;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Clears the results and the selection and refreshes the selected count. It starts a search
     * only when the new query is empty, passing false.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String query = recom.searchInput.getText().toString();
        recom.onInputChanged(query);
        recom.mangaList.clear();
        recom.hasNextPage = false;
        // The adapter is notified right after the list is cleared, so the grid does not show items
        // that are no longer in the list.
        recom.resultAdapter.notifyDataSetChanged();
        // The empty-results text is hidden while nothing has been searched.
        recom.emptyText.setVisibility(View.GONE);
        recom.selectedManga.clear();
        ActivityAddArticleRecom.updateSelectedCount(recom);
        if (TextUtils.isEmpty(query)) {
            recom.startSearch(query, false);
        }
    }
}
