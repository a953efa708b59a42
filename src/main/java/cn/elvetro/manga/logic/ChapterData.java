package cn.elvetro.manga.logic;

/**
 * A chapter of the older detail screen, with its price and quality.
 */
public class ChapterData {
    public int flags = 0;
    public int id = 0;
    public int number = 0;
    public int price = 0;
    public int quality = 0;
    public int ticketPrice = 0;
    public String title = "";
    public int type = 0;
}
