package cn.elvetro.manga.a;

import cn.elvetro.manga.logic.MangaItem;

/**
 * A page of an extra in the slide reader (type 4); index is its place in the extra.
 */
public class ExtraPageItem extends MangaItem {
	public int index;
}
