/*
 * Holds one display tile: an id, a kind code, an untyped payload, and a few int and boolean slots
 * set through the constructors.
 */
package cn.elvetro.manga.md.model.discover.feed;

public class Tile {
    public Tile(int id, int kind, Object payload) {
        this.id = id;
        this.kind = kind;
        // This constructor stores the given payload as is.
        this.payload = payload;
    }

    public Tile(int id, int kind, Object payload, int extra) {
        this.id = id;
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    public Tile(int id, int kind, Object payload, int extra, int flag) {
        this.id = id;
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
        this.flag = flag;
    }

    /**
     * No constructor sets count or selected, so they start at 0 and false; extra and flag stay 0
     * unless one of the longer constructors sets them.
     */
    public Object payload;
    public int id;
    public int kind;
    public int extra;
    public int flag;
    public int count;
    public boolean selected;
}
