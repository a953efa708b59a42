package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.MangaInfo2;

class ReaderChapterOrderListener implements ChapterOrderLoader.ChapterOrderListener {
    final ActivityBukaReader reader;

    ReaderChapterOrderListener(ActivityBukaReader reader) {
        this.reader = reader;
    }

    @Override
    public void onLoadStart() {
    }

    /**
     * Replaces the reader's chapters only when links were actually delivered, whatever the success
     * flag says, and names the current chapter from them.
     */
    @Override
    public void onOrderLoaded(MangaInfo2 info, boolean successfully) {
        if (info != null) {
            MangaInfo2.ChapterLink[] chapterLinks = info.chapterLinks;
            if (chapterLinks != null) {
                this.reader.chapters = chapterLinks;
                this.reader.updateChapterTitle();
            }
        }
    }

    @Override
    public void onOrderUpdate(MangaInfo2 info, boolean successfully) {
    }
}
