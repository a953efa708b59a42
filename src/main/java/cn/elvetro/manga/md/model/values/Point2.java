package cn.elvetro.manga.md.model.values;

/**
 * A pair of int coordinates, x and y, set by the constructor.
 */
public class Point2 {
    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
