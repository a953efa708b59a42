package cn.elvetro.manga.md.model.menu;

/**
 * Adds a logo and a title color to a category. MenuData.parse fills these fields.
 */
public class MenuFunction extends MenuCategory {
    public String logo;
    public String titleColor;
}
