/*
 * Pairs an item's numeric ID with its display name.
 */
package cn.elvetro.manga.md.model.item;

public class ItemInfo {
    public int itemId; // id
    public String itemName; // 名称
}
