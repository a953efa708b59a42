/*
 * Paged list of items returned by the server, with message, total and current page.
 */
package cn.elvetro.manga.md.model.item;

import cn.elvetro.manga.logic.BaseResponse;

public class ItemListResult extends BaseResponse {
    public String message;
    public int total;
    public int pageIndex;
    public int pageCount;
    public ItemInfo[] items;
}
