package cn.elvetro.manga.ui;

import cn.elvetro.manga.b.PageSegment;
import cn.elvetro.manga.logic.MangaItem;

/**
 * Size of a page's image and its bands, as a PageDecoder knows it before the image is decoded.
 */
public class PageInfo {
    public int width;
    public int height;
    /**
     * null when the page is one band.
     */
    public PageSegment[] segments;
    public MangaItem item;
}
