/*
 * Extends BaseResponse with five public item arrays and adds no behavior.
 */
package cn.elvetro.manga.logic;

public class HomeData extends BaseResponse {

    public MangaInfo[] mangas;
    public AppInfo3[] banners;
    public ActionItem[] notices;
    public CommentInfo[] rankings;
    public PromoRecom[] topics;
}
