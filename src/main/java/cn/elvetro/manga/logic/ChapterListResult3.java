/*
 * Response holding a chapter list in two groupings, by episode and by volume, plus lock, free,
 * count, message, ad pages and paging fields.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.ad.AdInfo;

public class ChapterListResult3 extends BaseResponse {
	public CommentItem chapters[] = null;	//按话排列的
	public CommentItem volumes[] = null;		//按卷排列的
	public boolean locked = false; //已锁定
	public int count = 0;
	public boolean free = false;	
	public String message  = "";
	public AdInfo[] pages;
	public boolean hasMore;
	public String title;
}
