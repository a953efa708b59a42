package cn.elvetro.manga.logic;

import java.io.Serializable;

/**
 * Plain id and name pair, defaulting to 0 and "".
 */
public class IdNamePair implements Serializable {
    public int id = 0;
    public String name = "";

    public IdNamePair(int id2, String name2) {
        this.id = id2;
        this.name = name2;
    }
}
