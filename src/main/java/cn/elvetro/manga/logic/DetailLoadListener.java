package cn.elvetro.manga.logic;

/**
 * Results of a DetailLoader, on the UI thread: the detail from the cache file first, then the
 * server's (null when it failed).
 */
public interface DetailLoadListener {
    void onDetailCached(MangaDetail detail, boolean isFake);

    void onDetailLoaded(MangaDetail detail, boolean isFake);
}
