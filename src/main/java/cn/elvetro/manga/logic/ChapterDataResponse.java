/*
 * Response extending BaseResponse with a chapter's GoodsInfo and its BookDetail page list.
 */
package cn.elvetro.manga.logic;

public class ChapterDataResponse extends BaseResponse {

    //章节信息
    public GoodsInfo chapter;

    //详情
    public BookDetail pageList;
}
