package cn.elvetro.manga.logic;

/**
 * A video episode: its id and title.
 */
public class MediaInfo {
    public int episodeId = 0;
    public String title = "";
}
