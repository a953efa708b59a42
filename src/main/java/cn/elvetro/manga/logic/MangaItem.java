package cn.elvetro.manga.logic;

/**
 * A manga of the user's shelf (with the last read chapter), or a page of the reader (type,
 * manga, chapter and page).
 */
public class MangaItem {
    public int id;
    public int mangaId;
    public String name = "";
    public int chapterId;
    public String lastReadTitle = "";
    public int clipId;
    public String extra = "";
    public String logoUrl = "";
    public boolean hasUpdate;
    public int type;
    public int page;

    public MangaItem() {
    }

    public MangaItem(int mangaId, String name, int chapterId, String lastReadTitle, int clipId, String extra,
            String logoUrl, boolean hasUpdate) {
        this.id = mangaId;
        this.mangaId = mangaId;
        this.name = name;
        this.chapterId = chapterId;
        this.lastReadTitle = lastReadTitle;
        this.clipId = clipId;
        this.extra = extra;
        this.logoUrl = logoUrl;
        this.hasUpdate = hasUpdate;
    }
}
