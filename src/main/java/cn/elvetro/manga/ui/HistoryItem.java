package cn.elvetro.manga.ui;

/**
 * One entry of the reading history lists: the comic's id, name and reading info, and for the
 * cover grid its manga id and cover address.
 */
class HistoryItem {
	int id;
	String name;
	String info;
	int mangaId;
	String coverUrl;

	HistoryItem(ViewHistoryList list, int id, String name, String info) {
		this.id = id;
		this.name = name;
		this.info = info;
	}
}
