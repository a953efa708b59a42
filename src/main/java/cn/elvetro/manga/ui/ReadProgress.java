package cn.elvetro.manga.ui;

/**
 * The chapter last read on the detail screen; chapterId is -1 while nothing has been read.
 */
class ReadProgress {
    int chapterId = -1;
    String chapterTitle = "";

    ReadProgress(ActivityDetail activity) {
    }
}
