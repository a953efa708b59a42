package cn.elvetro.manga.logic;

/**
 * A choice of a menu dialog with its hint line.
 */
public class MenuEntry {
    public String title;
    public String hint;

    public MenuEntry(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }
}
