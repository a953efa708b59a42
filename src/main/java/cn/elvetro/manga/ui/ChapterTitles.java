package cn.elvetro.manga.ui;

import android.content.Context;

/**
 * Full title of a chapter the server sent without one.
 */
class ChapterTitles {

    static String getTitle(Context context, int chapterId) {
        return context.getString(R.string.chapter_index_only, chapterId);
    }
}
