package cn.elvetro.manga.md.model.recommend;

/**
 * An ad slot of the recommendation gallery: type 1 puts a third-party ad (appId, posId) at page
 * position.
 */
public class GalleryItem {
    public int type;
    public int position;
    public String appId;
    public String posId;
}
