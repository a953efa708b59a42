package cn.elvetro.manga.md.model.notice;

/**
 * A chapter preview: the comic and chapter it leads to, its pictures and the preview page.
 */
public class PreviewInfo {
    public int mangaId;
    public int chapterId;
    public String name = "";
    public String logo = "";
    public String logoDir = "";
    public int lastUpCid;
    public String lastUpTimeEx = "";
    public int readMode;
    public String title = "";
    public String[] pics;
    public String previewUrl = "";
}
