package cn.elvetro.manga.logic;

public class FavoriteItem {
    public int lastChapterId = 0;
    public String lastChapterName = "";
    public int mangaId = 0;
    public boolean needSync = false;
    public String readTime = "";
}
