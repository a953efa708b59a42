package cn.elvetro.manga.logic;

/**
 * Names of the click statistics events.
 */
public class StatsType {
    public static final String CATEGORY_LIST = "category_list";
}
