/*
 * Click listener that calls ActivitySubComment.openMangaDetail for the activity it holds, opening
 * the manga detail from there.
 */
package cn.elvetro.manga.ui;

import android.view.View;

class SubCommentClickListener implements View.OnClickListener {
    final ActivitySubComment activity;

    SubCommentClickListener(ActivitySubComment act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        ActivitySubComment.openMangaDetail(activity);
    }
}
