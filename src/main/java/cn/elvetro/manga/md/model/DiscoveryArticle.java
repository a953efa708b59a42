package cn.elvetro.manga.md.model;

/**
 * A discovery card: the article and the user who posted it.
 */
public class DiscoveryArticle {
    public ArticleDetail detail;
    public UserBrief author;
}
