package cn.elvetro.manga.logic;

/**
 * A chapter button of the detail page, or a downloaded chapter the offline check found (whose
 * chapterId holds the manga id and volumeNo the chapter id, as the history table takes them).
 */
public class ChapterItem {
    public int id;
    public int number;
    public String title = "";
    public String displayName = "";
    public String description = "";
    public int type;
    public int quality;
    public int price;
    public int ticketPrice;
    public int flags;
    public long size;
    public boolean read;
    public int chapterId;
    public String chapterTitle = "";
    public String dirName = "";
    public int volumeNo;
    public int page;
    public int sortIndex;
    public String lastUpTime = "";
    public int fileSize;
    public int nopayCost;

    public ChapterItem(int id, int number, String title, String displayName, String description, int type,
            int quality, int price, int ticketPrice, int flags) {
        this.id = id;
        this.number = number;
        this.title = title;
        this.displayName = displayName;
        this.description = description;
        this.type = type;
        this.quality = quality;
        this.price = price;
        this.ticketPrice = ticketPrice;
        this.flags = flags;
    }

    public ChapterItem(int mangaId, String mangaTitle, String dirName, String chapterTitle, int chapterId, int page,
            int sortIndex, String lastUpTime, int fileSize, int nopayCost) {
        this.chapterId = mangaId;
        this.title = mangaTitle;
        this.dirName = dirName;
        this.chapterTitle = chapterTitle;
        this.volumeNo = chapterId;
        this.page = page;
        this.sortIndex = sortIndex;
        this.lastUpTime = lastUpTime;
        this.fileSize = fileSize;
        this.nopayCost = nopayCost;
    }

    public boolean isRead() {
        return read;
    }
}
