package cn.elvetro.common.widget;

import cn.elvetro.manga.model.Segment;

/**
 * Size of a page's image and its bands, as a PageSource knows it before the bitmap is loaded.
 */
public class PageInfo {
	public int width;
	public int height;
	/**
	 * null when the page is one band.
	 */
	public Segment[] segments;
}
