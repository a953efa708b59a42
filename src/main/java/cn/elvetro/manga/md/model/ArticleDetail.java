package cn.elvetro.manga.md.model;

/**
 * An article as a discovery card shows it; imageOne to imageThree are preview image URLs, with
 * imageOne null when the article has no pictures.
 */
public class ArticleDetail {
    public String title;
    public String author;
    public String content;
    public int likeNum;
    public boolean liked;
    public int commentNum;
    public String imageOne;
    public String imageTwo;
    public String imageThree;
}
