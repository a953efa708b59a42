package cn.elvetro.manga.logic;

/**
 * The chapters of a manga on a standby site (func_getdetail_outside).
 */
public class ChapterPage {
    public int chapterCount = 0;
    public ChapterInfo2[] chapters;
    public int code = 0;
    public boolean hasMore = false;
    public String title = "";
}
