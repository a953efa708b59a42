package cn.elvetro.manga.logic;

public class MangaGroup {
    public MangaInfo[] items;
    public String moreUrl = "";
    public int sortOrder = 0;
    public String subtitle = "";
    public String title = "";
}
