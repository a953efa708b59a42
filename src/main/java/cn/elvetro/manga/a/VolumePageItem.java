package cn.elvetro.manga.a;

import cn.elvetro.manga.logic.MangaItem;

/**
 * A page of a volume in the slide reader (type 3); index is its place in the volume.
 */
public class VolumePageItem extends MangaItem {
	public int index;
}
