package cn.elvetro.manga.ui;

/**
 * Told that a comic list was scrolled to its end, or its footer tapped after a failed load, so
 * the next page should be loaded.
 */
public interface DataChangeListener {
    void onLoadMore();
}
