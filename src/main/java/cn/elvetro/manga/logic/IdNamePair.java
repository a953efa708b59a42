/*
 * Serializable pairing of an integer id with a name, defaulting to 0 and an empty string.
 */
package cn.elvetro.manga.logic;

import java.io.Serializable;

public class IdNamePair implements Serializable {
    public int id = 0;
    public String name = "";

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
