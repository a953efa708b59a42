package cn.elvetro.manga.logic;

/**
 * A command of the reader's grid menu: its id, title string and icon drawable.
 */
public class MenuItem2 {
    public int id;
    public int titleId;
    public int iconId;

    public MenuItem2(int id, int titleId, int iconId) {
        this.id = id;
        this.titleId = titleId;
        this.iconId = iconId;
    }
}
