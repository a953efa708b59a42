package cn.elvetro.manga.ui;

/**
 * One row of ViewNetMangaList: the manga, the kind of entry (0..3) and what the row shows.
 */
class NetMangaItem {
    int mangaId;
    int type;
    String name;
    String logoUrl;

    NetMangaItem(int mangaId, int type, String name, String logoUrl) {
        this.mangaId = mangaId;
        this.type = type;
        this.name = name;
        this.logoUrl = logoUrl;
    }
}
