package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.ImageInfo2;
/**
 * A comment shown as a topic, with its author and pictures.
 */
public class ComicDetail {
    public String actor = "";
    public String actorName = "";
    public int appVersion = 0;
    public String author = "";
    public String badge = "";
    public int chapterId = 0;
    public int disId = 0;
    public CharSequence displayText;
    public String head = "";
    public String headUrl = "";
    public ImageInfo2[] images;
    public String intro = "";
    public String key = "";
    public boolean locked = false;
    public String lockedMsg = "";
    public String logoUrl = "";
    public int mangaId = 0;
    public String mangaName = "";
    public String name = "";
    public int parentId = 0;
    public CharSequence parsedText;
    public int rDisId = 0;
    public int replyDisId = 0;
    public int richText = 0;
    public int subscribeCount = 0;
    public String tag = "";
    public String text = "";
    public String[] thumbnails;
    public String time = "";
    public String timeText = "";
    public String title = "";
    public int type = 0;
    public int userId = 0;
    public String userName = "";
    public int version = 0;
    public String vipPendant = "";
    public int vipStatus = 0;
}
