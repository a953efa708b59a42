package cn.elvetro.manga.logic;

/**
 * A favourite of the older favourites grid.
 */
public class FavoriteInfo {
    public int chapterCount = 0;
    public String lastUpdateChapter = "";
    public String logo = "";
    public int status = 0;
}
