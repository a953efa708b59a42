package cn.elvetro.manga.logic;

import java.io.Serializable;

/**
 * A variant of a goods item (size, edition) with its own price and stock.
 */
public class SpecInfo implements Serializable {
    public int id = 0;
    public String name = "";
    public int price = 0;
    public int stock = 0;
}
