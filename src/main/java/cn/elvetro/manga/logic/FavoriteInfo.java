package cn.elvetro.manga.logic;

public class FavoriteInfo {
    public int chapterCount = 0;
    public String lastUpdateChapter = "";
    public String logo = "";
    public int status = 0;
}
