package cn.elvetro.manga.ui;

/**
 * Taps on the covers of a ViewHistoryGrid.
 */
public interface HistoryListCallback {
    void onMangaClick(int mangaId);

    void onMangaLongClick(int mangaId);
}
