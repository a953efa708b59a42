package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.elvetro.manga.logic.ChapterInfo2;

/**
 * Opens the tapped chapter of the standby site; the chapter's note holds its page address.
 */
class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityStandbySiteChapters activity;

    ChapterItemClickListener(ActivityStandbySiteChapters activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChapterInfo2 chapter = activity.chapterList.getChapter(position);
        if (chapter != null) {
            activity.openChapter(chapter.note, chapter.cid, chapter.title);
        }
    }
}
