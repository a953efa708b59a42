package cn.elvetro.manga.md.model.values;

/**
 * Holds no state. The boolean passed to the constructor is not kept.
 */
public class Flag {
    public Flag(boolean theFlag) {}
}
