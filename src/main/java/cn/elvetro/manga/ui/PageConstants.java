package cn.elvetro.manga.ui;

/**
 * Values shared by the page views.
 */
class PageConstants {
    /**
     * No page: outside every page range a view can hold.
     */
    static final int NO_PAGE = 2147483646;
}
