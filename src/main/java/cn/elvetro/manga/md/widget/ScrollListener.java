package cn.elvetro.manga.md.widget;

/**
 * Told of new left, top, right and bottom offsets, e.g. the window insets TopBarView reads.
 */
public interface ScrollListener {
    void onScrollChanged(int left, int top, int right, int bottom);
}
