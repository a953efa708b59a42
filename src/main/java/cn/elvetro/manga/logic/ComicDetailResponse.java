/*
 * Response with a ComicDetail2, a GoodsInfo chapter list and extra info typed as the md.model
 * ActionItem, not this package's ActionItem.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.ActionItem;

public class ComicDetailResponse extends BaseResponse {

    //漫画信息
    public ComicDetail2 detail;

    public GoodsInfo chapterList;

    //额外信息
    public ActionItem extraInfo;
}
