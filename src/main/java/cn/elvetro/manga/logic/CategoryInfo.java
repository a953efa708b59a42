package cn.elvetro.manga.logic;

/**
 * A category tile of the older category screen.
 */
public class CategoryInfo {
    public int id = 0;
    public String logo = "";
    public String name = "";
    public String param = "";
    public int type = 0;
}
