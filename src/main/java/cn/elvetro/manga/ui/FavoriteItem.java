package cn.elvetro.manga.ui;

/**
 * One cover of the favourites grid: the manga, its name and cover address, the chapter read last
 * and the newest chapter with the count and status the server reports.
 */
class FavoriteItem {
    int mangaId;
    String name;
    String coverUrl;
    String readChapter;
    String lastUpdateChapter;
    int status;
    int chapterCount;
}
