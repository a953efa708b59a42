package cn.elvetro.manga.md.model.response.recom;

import cn.elvetro.manga.logic.RecomItem;

/**
 * A titled group of items shown two to a row; groupType and link open the group's "more" page.
 */
public class RecomSection {
    public String title;
    public String subtitle;
    public int groupType;
    public String link;
    public RecomItem[] items;
}
