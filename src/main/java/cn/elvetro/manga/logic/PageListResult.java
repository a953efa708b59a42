package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.PurchaseSummary;
import java.util.ArrayList;
public class PageListResult {
    public String msg = "";
    public int pageCount = 0;
    public ArrayList<PurchaseSummary> pages;
    public int retCode = 0;
    public int totalCount = 0;
}
