/*
 * An immutable pair of a name string and a value string that implements NamedValue. Both fields
 * are set once in the constructor and are not checked for null.
 */
package cn.elvetro.manga.md.model.json;

import java.io.Serializable;

public class KeyValuePair implements NamedValue, Cloneable, Serializable {

    private final String name;
    private final String value;

    public KeyValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

}
