package cn.elvetro.manga.ui;

/**
 * One cover of the favourites grid: the manga, its name and cover address, the chapter read last
 * and the newest chapter with the count and status the server reports; or one row of the
 * favourites list.
 */
class FavoriteItem {
    int mangaId;
    String name;
    String coverUrl;
    String readChapter;
    String lastUpdateChapter;
    int status;
    int chapterCount;

    // A row of a ViewFavoriteList: tag is the cover address, extra a line shown under the state.
    int id;
    int type;
    int mid;
    String cover;
    String title;
    String state;
    String tag;
    String extra = "";
    boolean onTop;

    FavoriteItem(ViewFavoriteList list, int id, int type, int mid, String cover, String title, String state, String tag) {
        this.id = id;
        this.type = type;
        this.mid = mid;
        this.cover = cover;
        this.title = title;
        this.state = state;
        this.tag = tag;
    }
}
