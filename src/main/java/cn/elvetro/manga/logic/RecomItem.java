package cn.elvetro.manga.logic;

/**
 * A tile of the recommend page: what it opens (type and id, with extra) and its picture.
 */
public class RecomItem {
    public int type = 0;
    public String id = "";
    public int extra = 0;
    public String title = "";
    public String cover = "";
    public int imageWidth = 0;
    public int imageHeight = 0;
    public String groupName = "";
}
