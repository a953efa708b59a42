/*
 * Paged tag response: tag names, each with its value strings, and a more-pages flag.
 */
package cn.elvetro.manga.logic;

import java.util.List;

public class TagListResult extends BaseResponse {

	public TagInfo[] tags = null;
	public boolean hasNext = false;

	public class TagInfo {
		public String name;
		public List<String> values = null;
	}
}
