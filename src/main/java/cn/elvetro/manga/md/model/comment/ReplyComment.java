/*
 * Holds the reply object attached to a comment, as filled by CommentListResponse.parse.
 */
package cn.elvetro.manga.md.model.comment;

/**
 * 回复
 */
public class ReplyComment {
    public int replyId;
    public int userId;
    public String name;
    public String timeText;
    public String text;
    public String[] thumbnails;
}
