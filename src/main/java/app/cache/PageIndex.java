/*
 * Pairs an array of names with an array of page entries.
 */
package app.cache;

public class PageIndex {
	public String[] names = null;
	public PageInfo[] pages = null;
	
	public PageIndex(String[] names, PageInfo[] pages) {
		this.names = names;
		this.pages = pages;
	}
}
