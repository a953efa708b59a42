package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Click handler that switches the recommendation editor to type 1 and redraws the selection.
 */
class EditArticleRecomClickListener implements View.OnClickListener {
    final ActivityEditArticleRecom activity;

    EditArticleRecomClickListener(ActivityEditArticleRecom activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The type is set first so the refresh reads the new value.
        this.activity.setSelectedType(1);
        ActivityEditArticleRecom.refreshSelection(this.activity);
    }
}
