package cn.elvetro.manga.md.model.values;

/**
 * Holds two strings, first and second, in the order the constructor received them.
 */
public class StringPair {
    public String first;
    public String second;

    public StringPair(String value1, String value2) {
        this.first = value1;
        this.second = value2;
    }
}
