package cn.elvetro.manga.reader;

import cn.elvetro.manga.logic.MangaItem;

/**
 * A page of a chapter in the slide reader (type 1): index is the page's place in the chapter,
 * position the picture offset within the page.
 */
public class ChapterPageItem extends MangaItem {
	public int index;
	public int position;
}
