/*
 * Closes the local manga detail screen when the view is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class LocalMangaDetailCloseListener implements View.OnClickListener {
    final ActivityLocalMangaDetail activity;

    LocalMangaDetailCloseListener(ActivityLocalMangaDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
