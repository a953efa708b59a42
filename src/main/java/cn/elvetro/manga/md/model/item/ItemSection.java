/*
 * Groups seat entries under a named section heading.
 */
package cn.elvetro.manga.md.model.item;

public class ItemSection {
    public String sectionName;
    public SeatInfo[] items;
}
