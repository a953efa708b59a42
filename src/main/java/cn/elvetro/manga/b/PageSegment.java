package cn.elvetro.manga.b;

/**
 * A band of a page, from top to bottom in the page's own pixels; the reader steps through a page
 * band by band.
 */
public class PageSegment {
    public int top;
    public int bottom;

    public PageSegment(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
