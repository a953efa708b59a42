package cn.elvetro.manga.ui;

/**
 * What the detail screen's footer reports to the screen: a tapped author, and a reload of a
 * chapter (-1 for the whole detail).
 */
interface DetailFooterListener {
    void onAuthorClick(String author);

    void onReload(int chapterId);
}
