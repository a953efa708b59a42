package cn.elvetro.manga.logic;

/**
 * A sort order a manga list offers in its drop-down.
 */
public class SortType extends DropdownItem {
    public SortType(int id, String text) {
        super(id, text);
    }
}
