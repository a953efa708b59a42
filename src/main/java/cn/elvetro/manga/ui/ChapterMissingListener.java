package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * The files of a downloaded chapter are gone: the chapter is read online instead.
 */
class ChapterMissingListener implements DialogInterface.OnClickListener {
    final ActivityDetail activity;
    final int chapterId;

    ChapterMissingListener(ActivityDetail activity, int chapterId) {
        this.activity = activity;
        this.chapterId = chapterId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openReader(chapterId, -1);
    }
}
