package cn.elvetro.manga.ui;

/**
 * Told, once a comic list has loaded, which sort order the list uses.
 */
public interface MangaListCompletedListener {
    void onSortLoaded(int sort, boolean isDefSort);
}
