package cn.elvetro.manga.logic;

public class CommentPage {
    public int code = 0;
    public Comment[] comments;
    public boolean more = false;
}
