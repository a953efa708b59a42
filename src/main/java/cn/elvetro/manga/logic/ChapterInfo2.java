package cn.elvetro.manga.logic;

/**
 * Short info of a manga and its newest chapter, as func_getsimpleinfo returns it.
 */
public class ChapterInfo2 {
    public int mangaId = 0;
    public String mangaName = "";
    public String title = "";
    public int chapterId = 0;
    public String chapterName = "";
    public int cid = 0;
    public String logo = "";
    public String logoHost = "";
    public String logoDir = "";
    public String logoUrl = "";
    public String customLogoUrl = "";
    public String dirName = "";
    public String lastUp = "";
    public String lastUpdateTime = "";
    public int lastChapterId = 0;
    public int lastUpChapterId = 0;
    public int readMode = 0;
    public String picName = "";
    public String note = "";
    public int type = 0;
    public boolean invalid = false;
    public boolean pinned = false;
}
