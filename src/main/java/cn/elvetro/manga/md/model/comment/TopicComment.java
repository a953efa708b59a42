/*
 * Holds a comment's topic object, as filled by CommentListResponse.parse with thumbnail URLs.
 */
package cn.elvetro.manga.md.model.comment;

public class TopicComment {
    public int userId;
    public String name;
    public String timeText;
    public String text;
    public String[] thumbnails;
}
