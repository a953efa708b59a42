package cn.elvetro.manga.logic;

/**
 * A comment shown on the recommend-after-read page.
 */
public class RecomComment {
    public int commentId = 0;
    public int commentInfo = 0;
}
