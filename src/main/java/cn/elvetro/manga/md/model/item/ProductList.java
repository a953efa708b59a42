/*
 * Paged product reply with a title, whose entries are held as SeatInfo records.
 */
package cn.elvetro.manga.md.model.item;

import cn.elvetro.manga.logic.BaseResponse;

public class ProductList extends BaseResponse{
	public String title;
	public int total;
	public int pageIndex;
	public int pageCount;
    public SeatInfo[] sections;
}
