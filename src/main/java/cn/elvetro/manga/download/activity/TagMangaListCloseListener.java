/*
 * Closes the tag manga list screen when the view is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class TagMangaListCloseListener implements View.OnClickListener {
    final ActivityTagMangaList activity;

    TagMangaListCloseListener(ActivityTagMangaList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
