package cn.elvetro.manga.logic;

/**
 * A favourite with the chapter last read; needSync when its reading is still to be synced.
 */
public class FavoriteItem {
    public int lastChapterId = 0;
    public String lastChapterName = "";
    public int mangaId = 0;
    public boolean needSync = false;
    public String readTime = "";
}
