package cn.elvetro.manga.md.model.item;

import cn.elvetro.manga.logic.BaseResult;

/**
 * One page of items with paging counts.
 */
public class ItemListResult extends BaseResult {
    public String message;
    public int total;
    public int pageIndex;
    public int pageCount;
    public ItemInfo[] items;
}
