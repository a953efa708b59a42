package cn.elvetro.manga.ui;

/**
 * What the chapter grid of the detail screen (ActivityDetail2) reports: a chapter picked for
 * reading, with its download status.
 */
interface DetailListener extends ViewDetailGrid.GridListener {
    void onChapterReady(int chapterId, int status);
}
