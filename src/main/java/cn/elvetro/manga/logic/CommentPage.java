package cn.elvetro.manga.logic;

/**
 * A page of a user's comments; more is set when another page follows.
 */
public class CommentPage {
    public int code = 0;
    public Comment[] comments;
    public boolean more = false;
}
