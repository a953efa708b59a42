/*
 * Response with serial section and extra ComicDetail lists plus a more-pages flag.
 */
package cn.elvetro.manga.logic;

public class SectionListResult extends BaseResponse {
    //连载子列表
    public ComicDetail[] sections;
    //extra列表
    public ComicDetail[] extras;
    public boolean hasMore;
}
