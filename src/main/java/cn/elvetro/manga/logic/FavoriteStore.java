package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * The favourites as the older detail screens read them, kept in the history table
 * (MangaLocalList): a subscribed manga with the chapter last read.
 */
public class FavoriteStore {
    private MangaLocalList list;

    public boolean open(Context context) {
        list = new MangaLocalList();
        return list.open(context);
    }

    public void close() {
        list = null;
    }

    static FavoriteItem toItem(MangaHistoryDao.HistoryRecord h) {
        FavoriteItem item = new FavoriteItem();
        item.mangaId = h.mangaId;
        item.lastChapterId = h.chapterId;
        item.lastChapterName = h.chapterName;
        item.readTime = h.readTime;
        item.needSync = h.chapterId != 0;
        return item;
    }

    public FavoriteItem get(int mangaId) {
        MangaHistoryDao.HistoryRecord h = list.findByMid(mangaId);
        if (h == null || !list.exists(mangaId)) {
            return null;
        }
        return toItem(h);
    }

    public FavoriteItem query(int mangaId) {
        return get(mangaId);
    }

    public FavoriteItem[] queryAll() {
        MangaHistoryDao.HistoryRecord[] records = list.getAll();
        if (records == null) {
            return null;
        }
        FavoriteItem[] items = new FavoriteItem[records.length];
        for (int i = 0; i < records.length; i++) {
            items[i] = toItem(records[i]);
        }
        return items;
    }

    public boolean add(int mangaId, String title, int chapterId, String chapterName, int clipId, String logoUrl,
            int lastUpId, String lastUpTime, int readMode, int type) {
        return list.insertHistory(mangaId, title, chapterId, chapterName, clipId, logoUrl, lastUpId,
                lastUpTime, readMode, type) && list.subscribe(mangaId);
    }

    public boolean updateLastRead(int mangaId, int chapterId, int clipId, String chapterName) {
        return list.updateReadProgress(mangaId, chapterId, clipId, chapterName);
    }

    MangaLocalList getList() {
        return list;
    }
}
