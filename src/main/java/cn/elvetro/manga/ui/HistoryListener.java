package cn.elvetro.manga.ui;

/**
 * Told which comic of the reading history was tapped or held.
 */
public interface HistoryListener {
    void onMangaClick(int id);

    void onMangaLongClick(int id);
}
