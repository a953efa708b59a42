package cn.elvetro.manga.logic;

/**
 * An entry of a drop-down list.
 */
public class DropdownItem {
    public int id = 0;
    public String text = "";

    public DropdownItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
