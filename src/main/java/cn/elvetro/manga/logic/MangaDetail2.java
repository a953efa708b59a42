package cn.elvetro.manga.logic;

/**
 * The detail of a manga on a standby site, with its chapters there.
 */
public class MangaDetail2 {
    public class ChapterInfo {
        public int chapterId = 0;
        public String name = "";
        public String url = "";
    }

    public int ret = -1;
    public String name = "";
    public String author = "";
    public String logo = "";
    public String intro = "";
    public String siteInfo = "";
    public String tip = "";
    public String lastUp = "";
    public String lastUpTime = "";
    public int lastUpChapterId = 0;
    public ChapterInfo[] chapters;
}
