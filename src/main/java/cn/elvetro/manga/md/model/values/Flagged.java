package cn.elvetro.manga.md.model.values;

/**
 * Wraps one public boolean, which the constructor always sets over its false initializer.
 */
public class Flagged {
    public boolean flagged = false;

    public Flagged(boolean flag) {
        this.flagged = flag;
    }
}
