package cn.elvetro.manga.ui;

/**
 * A chapter's download state in the detail screen's download panel; 0 is not downloaded yet.
 */
class ChapterState {
    int state;
}
