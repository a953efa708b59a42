/*
 * Response holding a chapter list, each item carrying id, name, size, flags and index.
 */
package cn.elvetro.manga.logic;

public class ChapterListResult4 extends BaseResponse {

	public ChapterInfo[] items;
	
	public static class ChapterInfo {
		public int id;
		public String name;
		public long size;
		public int flags;
		public int index;
	}
}
