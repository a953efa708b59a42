package cn.elvetro.manga.logic;

/**
 * A page of a goods category (func_getgoodslist): the goods, whether more follow (count 1) and
 * the server time of the list.
 */
public class ChapterListResult extends BaseResponse {
    public GoodsItem[] chapters = null;
    public int count = 0;
    public long timestamp = 0;
}
