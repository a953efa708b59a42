package cn.elvetro.common.widget;

import cn.elvetro.manga.logic.ImageLoader.LoadRequest;

/**
 * Pages of a slide view: their sizes, and their bitmaps handed to a PageListener.
 */
public interface PageSource {
	PageInfo getPage(int page);

	/**
	 * Looks up page and its neighbours in the given direction.
	 */
	void preload(int page, boolean nearBy, int priority, PageListener listener);

	/**
	 * Loads the bitmap of page; req comes back as the tag of onPageLoaded.
	 */
	void request(int page, LoadRequest req, int priority, PageListener listener);

	/**
	 * Drops the requests that have not been served.
	 */
	void reset();
}
