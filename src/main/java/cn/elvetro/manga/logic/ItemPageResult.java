/*
 * One page of ReadProgress2 items, with a flag for whether more pages follow.
 */
package cn.elvetro.manga.logic;

public class ItemPageResult extends BaseResponse {
    public boolean hasMore = false;
    public ReadProgress2[] items = null;
}
