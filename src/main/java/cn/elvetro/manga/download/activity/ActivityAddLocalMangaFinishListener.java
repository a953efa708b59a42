/*
 * Click listener that closes the ActivityAddLocalManga it was built with by calling finish,
 * whichever view was clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

public final class ActivityAddLocalMangaFinishListener implements View.OnClickListener {
    public final ActivityAddLocalManga activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    public ActivityAddLocalMangaFinishListener(ActivityAddLocalManga activityAddLocalManga) {
        this.activity = activityAddLocalManga;
    }

}
