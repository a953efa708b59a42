package cn.elvetro.manga.ui;

/**
 * Source of the pages of a page view: sizes of the pages and their images, delivered to a
 * PageListener.
 */
public interface PageDecoder {
    /**
     * Looks up page and its neighbours in the given direction.
     */
    void requestPage(int page, boolean forward, int priority, PageListener listener);

    PageInfo getPageInfo(int page);

    void requestImage(int page, ImageSize size, int priority, PageListener listener);

    /**
     * Drops the requests that have not been served.
     */
    void cancel();
}
