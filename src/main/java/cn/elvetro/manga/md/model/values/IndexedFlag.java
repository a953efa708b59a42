package cn.elvetro.manga.md.model.values;

/**
 * Pairs a boolean enabled flag with an int index, both set by the constructor.
 */
public class IndexedFlag {
    public boolean enabled;
    public int index;

    public IndexedFlag(boolean flag, int index) {
        this.enabled = flag;
        this.index = index;
    }
}
