package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.ImageInfo2;
/**
 * A comment of a recommend page, with its author and counts.
 */
public class CommentInfo {
    public String actorName = "";
    public String avatar = "";
    public String content = "";
    public int disId = 0;
    public String headUrl = "";
    public int icvStatus = 0;
    public String icvText = "";
    public int id = 0;
    public ImageInfo2[] images;
    public int likeCount = 0;
    public String[] pics;
    public int replyCount = 0;
    public String replyTo = "";
    public int richTextType = 0;
    public String text = "";
    public String[] thumbnails;
    public String time = "";
    public String timeText = "";
    public int userId = 0;
    public String userName = "";
    public String verifiedTag = "";
    public int version = 0;
    public int vipStatus = 0;
}
