package cn.elvetro.manga.md.model.article;

/**
 * An article that an ArticleView shows: its id on the server and the url of its page.
 */
public class ArticleInfo {
    public int id;
    public String url;
}
