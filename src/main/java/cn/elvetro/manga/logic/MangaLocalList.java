/*
 * Maps the names the screens call onto MangaHistoryDao's methods, often with several names for one
 * parent method. Reads go to getAll, getAllOrdered, getHistories, findByMid, exists and the
 * counters. Writes go to insertUpdated, insertHistory, subscribeAt, updateReadProgress, and the
 * unsubscribe and delete calls. The class adds no fields, so every result comes straight from the
 * parent.
 */
package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * MangaHistoryDao subclass. Every override delegates unchanged to the parent; the other methods
 * are the parent's under the names the favourite and history screens use.
 */
public class MangaLocalList extends MangaHistoryDao {
    @Override
    public boolean unsubscribeManga(int i) {
        return super.unsubscribeManga(i);
    }

    @Override
    public boolean unsubscribe(int i) {
        return super.unsubscribe(i);
    }

    @Override
    public MangaHistoryDao.HistoryRecord[] getAll() {
        return super.getAll();
    }

    @Override
    public MangaHistoryDao.HistoryRecord[] getHistories() {
        return super.getHistories();
    }

    @Override
    public MangaHistoryDao.HistoryRecord[] getAllOrdered() {
        return super.getAllOrdered();
    }

    @Override
    public MangaHistoryDao.HistoryRecord findByMid(int i) {
        return super.findByMid(i);
    }

    @Override
    public MangaHistoryDao.HistoryRecord getLatest() {
        return super.getLatest();
    }

    @Override
    public boolean open(Context context) {
        return super.open(context);
    }

    @Override
    public boolean exists(int i) {
        return super.exists(i);
    }

    @Override
    public boolean subscribe(int i) {
        return super.subscribe(i);
    }

    /**
     * load and isAvailable both just open the store, so checking availability has the same effect
     * as opening it.
     */
    public boolean load(Context context) {
        return open(context);
    }

    public boolean isAvailable(Context context) {
        return open(context);
    }

    /**
     * getItems returns every record through getAll, while getExtraItems and getHistoryRecords both
     * return getHistories.
     */
    public MangaHistoryDao.HistoryRecord[] getItems() {
        return getAll();
    }

    public MangaHistoryDao.HistoryRecord[] getExtraItems() {
        return getHistories();
    }

    /**
     * Returns the subscribed ids from the parent's getSubscribedIds.
     */
    public int[] getMangaIds() {
        return getSubscribedIds();
    }

    public int getUnreadCount() {
        return countUpdated();
    }

    public int getCount() {
        return countHistory();
    }

    /**
     * True for any countHistory result of 1 or more, the same value getCount returns.
     */
    public boolean hasAny() {
        return countHistory() > 0;
    }

    /**
     * getRecord, findRecord and query are three names for findByMid.
     */
    public MangaHistoryDao.HistoryRecord getRecord(int mangaId) {
        return findByMid(mangaId);
    }

    public MangaHistoryDao.HistoryRecord findRecord(int mangaId) {
        return findByMid(mangaId);
    }

    public MangaHistoryDao.HistoryRecord query(int mangaId) {
        return findByMid(mangaId);
    }

    /**
     * isFavorite and isInLibrary both answer with exists for the same id.
     */
    public boolean isFavorite(int mangaId) {
        return exists(mangaId);
    }

    public boolean isInLibrary(int mangaId) {
        return exists(mangaId);
    }

    /**
     * The removal paths differ: remove calls unsubscribeManga, clearHistory and removeAt call
     * unsubscribe, and delete calls deleteByMid and returns its int.
     */
    public boolean remove(int mangaId) {
        return unsubscribeManga(mangaId);
    }

    public boolean clearHistory(int mangaId) {
        return unsubscribe(mangaId);
    }

    public int delete(int mangaId) {
        return deleteByMid(mangaId);
    }

    /**
     * Passes all twelve values, in order, to insertUpdated, including the read and sort times.
     */
    public boolean add(int mangaId, String mangaName, int chapterId, String chapterName, int clipId, String logoUrl,
            int lastUpdateId, String lastUpdateTime, String readTime, String sortTime, int readMode, int type) {
        return insertUpdated(mangaId, mangaName, chapterId, chapterName, clipId, logoUrl, lastUpdateId,
                lastUpdateTime, readTime, sortTime, readMode, type);
    }

    /**
     * Like add but goes through insertHistory, which takes no read or sort time.
     */
    public boolean addRecord(int mangaId, String mangaName, int chapterId, String chapterName, int clipId,
            String logoUrl, int lastUpdateId, String lastUpdateTime, int readMode, int type) {
        return insertHistory(mangaId, mangaName, chapterId, chapterName, clipId, logoUrl, lastUpdateId,
                lastUpdateTime, readMode, type);
    }

    /**
     * sortTime goes before readTime, matching subscribeAt's parameter order.
     */
    public boolean updateChapters(int mangaId, String sortTime, String readTime) {
        return subscribeAt(mangaId, sortTime, readTime);
    }

    public boolean updateProgress(int mangaId, int chapterId, int clipId, String chapterName) {
        return updateReadProgress(mangaId, chapterId, clipId, chapterName);
    }

    /**
     * Returns the ordered list from getAllOrdered, unlike getItems, which uses getAll.
     */
    public MangaHistoryDao.HistoryRecord[] getFavoriteRecords() {
        return getAllOrdered();
    }

    public MangaHistoryDao.HistoryRecord[] getHistoryRecords() {
        return getHistories();
    }

    public boolean removeAt(int mangaId) {
        return unsubscribe(mangaId);
    }
}
