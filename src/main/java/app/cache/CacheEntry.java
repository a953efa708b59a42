package app.cache;

/**
 * A remembered archive path of a chapter; path is null when no file was found.
 */
class CacheEntry {
    public int mangaId;
    public int chapterId;
    public String path;

    CacheEntry(int mangaId, int chapterId, String path) {
        this.mangaId = mangaId;
        this.chapterId = chapterId;
        this.path = path;
    }
}
