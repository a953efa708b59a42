package cn.elvetro.manga.logic;

/**
 * A titled group of manga on the tablet recommend page.
 */
public class MangaGroup {
    public MangaInfo[] items;
    public String moreUrl = "";
    public int sortOrder = 0;
    public String subtitle = "";
    public String title = "";
}
