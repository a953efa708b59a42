package cn.elvetro.manga.logic;

/**
 * Refer code of the article detail screen.
 */
public class ReferConstants {
    public static final int ARTICLE_DETAIL = 142;
}
