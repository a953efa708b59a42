package cn.elvetro.manga.md.model.comment;

/**
 * One comment of a comment list reply. topic and reply stay null when the reply has no such
 * object.
 */
public class Comment {
    public int parentId;
    public int disId;
    public int userId;
    public String name;
    public String head;
    public String timeText;
    public String text;
    public String title;
    public String v;
    public int vipStatus;
    public String actor;
    public int mid;
    public String[] thumbnails;
    public String vipPendant;
    public String extra;
    public int type;
    public String label;
    public String imageUrl;
    public TopicComment topic;
    public ReplyComment reply;
}
