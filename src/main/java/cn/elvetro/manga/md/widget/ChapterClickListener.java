package cn.elvetro.manga.md.widget;

/**
 * Host of NewDetailChapterView: tells each chapter's state and hears chapter taps.
 */
public interface ChapterClickListener {
    int getChapterState(int chapterId);

    void onChapterClick(int chapterId);
}
