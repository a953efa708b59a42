package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * MangaHistoryDao subclass. Every override delegates unchanged to the parent.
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
}
