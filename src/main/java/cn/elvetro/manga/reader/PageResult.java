package cn.elvetro.manga.reader;

/**
 * What a PageLoader found at a position: the page's index and its status (0 loaded, 2 no page
 * there, other values an error).
 */
public class PageResult {
	public int index;
	public int status;
}
