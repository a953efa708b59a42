package cn.elvetro.manga.logic;

/**
 * A comment of a user, with the manga it is about and its new replies.
 */
public class Comment {
    public int mangaId = 0;
    public String mangaTitle = "";
    public int newReplyCount = 0;
    public int postId = 0;
    public int userId = 0;
}
