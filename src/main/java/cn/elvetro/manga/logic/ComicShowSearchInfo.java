package cn.elvetro.manga.logic;

/**
 * A show (goods) found by the search, with its goods class and start time.
 */
public class ComicShowSearchInfo extends MangaInfo {
    public int clsId = 0;
    public int goodsId = 0;
    public String startTime = "";
}
