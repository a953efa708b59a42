package cn.elvetro.manga.logic;

/**
 * An entry of the search page that opens a list (func and param).
 */
public class SearchFunction {
    public int func = 0;
    public String logoUrl = "";
    public String param = "";
    public int supportSort = 0;
    public String title = "";
}
