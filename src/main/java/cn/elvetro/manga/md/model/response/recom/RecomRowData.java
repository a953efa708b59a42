package cn.elvetro.manga.md.model.response.recom;

import cn.elvetro.manga.logic.RecomItem;

/**
 * A row of the recommendation page: type 2 is a banner, types 1 and 3 are rows of three cells.
 */
public class RecomRowData {
    public int type;
    public RecomItem[] items;
}
