package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.PurchaseSummary;
import java.util.ArrayList;
/**
 * A page of the user's purchases.
 */
public class PageListResult extends BaseResponse {
    public int pageCount = 0;
    public ArrayList<PurchaseSummary> pages = new ArrayList<PurchaseSummary>();
    public int totalCount = 0;
}
