package cn.elvetro.manga.logic;

public class ChapterPage {
    public int chapterCount = 0;
    public ChapterInfo2[] chapters;
    public int code = 0;
    public boolean hasMore = false;
    public String title = "";
}
