package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.DetailLoader;

/**
 * Reloads a chapter of the detail screen after a purchase or a batch download. The detail
 * carries the state of every chapter, so the whole detail is loaded again and handed to the
 * screen.
 */
class ChapterTask {
    final int chapterId;
    private final DetailLoader loader;

    ChapterTask(ActivityDetail activity, int chapterId) {
        this.chapterId = chapterId;
        this.loader = new DetailLoader(activity.mangaId, activity);
    }

    void start(Object... params) {
        loader.start();
    }

    boolean cancel(boolean mayInterrupt) {
        return loader.cancel(mayInterrupt);
    }
}
