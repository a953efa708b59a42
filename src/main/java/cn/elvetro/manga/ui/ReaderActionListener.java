package cn.elvetro.manga.ui;

/**
 * Host of the reader view, told about the loading of the pages.
 */
public interface ReaderActionListener {
    /**
     * The pending load was dropped.
     */
    void onLoadReset();

    void onLoadFinished(int type, int position);
}
