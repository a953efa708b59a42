package cn.elvetro.manga.logic;

public class ComicShowSearchInfo {
    public int clsId = 0;
    public int goodsId = 0;
    public String startTime = "";
    public int status = 0;
}
