package cn.elvetro.manga.ui;

/**
 * One cell of ViewNetMangaGrid: the manga's id, its texts and cover, the styling type (0 manga, 1
 * outside site, 2 comic show, 3 animated) and the search entry it came from.
 */
class GridItem {
    int id;
    int rate;
    String title;
    String subtitle;
    String detail;
    String imageUrl;
    int type;
    Object info;

    GridItem(int id, int rate, String title, String subtitle, String detail, String imageUrl, int type, Object info) {
        this.id = id;
        this.rate = rate;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.imageUrl = imageUrl;
        this.type = type;
        this.info = info;
    }
}
