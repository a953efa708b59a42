/*
 * Holds a parsed manga detail response: title, author and page contributions, plus the detail
 * screen's descriptive text, status, scores, latest update, chapter list, footer items, paid
 * chapter ids, comment and share settings and recommendation controls. Every String field starts
 * empty and the paid-id list starts as an empty list, so readers need no null check there; the
 * array fields start null.
 */
package cn.elvetro.manga.logic;

import java.util.ArrayList;

public class MangaDetail extends BaseResponse {
	public String title;
	public String author;
	public ContributionItem[] pages;
	// the detail screen's fields (func_getdetail)
	public String name = "";
	public String displayName = "";
	public String intro = "";
	public String logoUrl = "";
	public String logoDir = "";
	public String popularity = "";
	public String tags = "";
	public int status;
	public int score;
	public int scoreCount;
	public String updateText = "";
	public String extraInfo = "";
	public int lastUpCid;
	public String lastUpTimeEx = "";
	public int recomModeSet;
	public ChapterData[] chapters;
	public String[] footerItems;
	public ArrayList<Integer> paidChapterIds = new ArrayList<Integer>();
	public String message = "";
	public String chapterNotice = "";
	public boolean commentClosed;
	public String commentTips = "";
	public String shareUrl = "";
	public String shareDetailUrl = "";
	public int recomCtrlType;
	public String recomCtrlParam = "";
	public String recomWords = "";
	public String recomEnter = "";
	public int recomDelay;
}
