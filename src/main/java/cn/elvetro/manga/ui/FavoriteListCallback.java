package cn.elvetro.manga.ui;

/**
 * Taps on the covers of a ViewFavoriteGrid; a long tap also hands over the name, the chapter read
 * last and the newest chapter.
 */
public interface FavoriteListCallback {
    void onMangaClick(int mangaId);

    void onMangaLongClick(int mangaId, String name, String readChapter, String lastUpdateChapter);
}
