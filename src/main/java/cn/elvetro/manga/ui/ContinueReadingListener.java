package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.logic.ChapterInfo2;

/**
 * Opens the last read chapter again.
 */
class ContinueReadingListener implements View.OnClickListener {
    final ActivityStandbySiteChapters activity;

    ContinueReadingListener(ActivityStandbySiteChapters activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChapterInfo2 chapter = activity.chapterList.findChapter(activity.lastReadCid);
        if (chapter != null) {
            activity.openChapter(chapter.note, chapter.cid, chapter.title);
        }
    }
}
