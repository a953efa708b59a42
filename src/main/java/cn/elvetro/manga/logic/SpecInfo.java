package cn.elvetro.manga.logic;

/**
 * A variant of a goods item (size, edition) with its own price and stock.
 */
public class SpecInfo {
    public int id = 0;
    public String name = "";
    public int price = 0;
    public int stock = 0;
}
