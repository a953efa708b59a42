package cn.elvetro.manga.ui;

/**
 * One row of a ViewMangaList: the manga, its rating and the two lines of text shown beside the
 * cover.
 */
class MangaListItem {
	final ViewMangaList list;
	int mid;
	int value;
	String first;
	String second;
	String iconUrl;

	MangaListItem(ViewMangaList list, int mid, int value, String first, String second, String iconUrl) {
		this.list = list;
		this.mid = mid;
		this.value = value;
		this.first = first;
		this.second = second;
		this.iconUrl = iconUrl;
	}
}
