/*
 * Response carrying arrays of MangaGroup items and RecommendItem groups.
 */
package cn.elvetro.manga.logic;

public class ChapterInfo extends BaseResponse{
    public MangaGroup[] items;
    public RecommendItem[] groups;
}
