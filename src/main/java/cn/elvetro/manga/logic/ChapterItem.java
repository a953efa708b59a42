package cn.elvetro.manga.logic;

/**
 * A chapter button of the detail page.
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

    public boolean isRead() {
        return read;
    }
}
