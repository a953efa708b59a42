/*
 * Page entry holding a relative path and its PageUrl list.
 */
package app.cache;

import java.util.ArrayList;

public class PageInfo {
	public String path = "";
	public ArrayList<PageUrl> files = new ArrayList<PageUrl>();
}
