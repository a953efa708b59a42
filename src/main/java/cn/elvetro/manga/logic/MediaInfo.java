package cn.elvetro.manga.logic;

public class MediaInfo {
    public int episodeId = 0;
    public String title = "";
}
