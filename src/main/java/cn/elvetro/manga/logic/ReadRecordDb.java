package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * Reading records of manga read outside the regular reader (standby sites, videos), kept in the
 * history table (MangaLocalList).
 */
public class ReadRecordDb {
    private MangaLocalList list;

    public boolean open(Context context) {
        list = new MangaLocalList();
        return list.open(context);
    }

    public void close() {
        list = null;
    }

    public ReadRecord getRecord(int mangaId) {
        MangaHistoryDao.HistoryRecord h = list.findByMid(mangaId);
        if (h == null) {
            return null;
        }
        ReadRecord record = new ReadRecord();
        record.title = h.mangaName;
        record.cover = h.logoUrl;
        record.chapterId = h.chapterId;
        record.chapterIndex = h.chapterId;
        return record;
    }

    public int getRecordCount() {
        return list.countHistory();
    }

    public boolean insertRecord(int mangaId, String title, int chapterId, String chapterName, int clipId,
            String logoUrl, int lastUpId, String lastUpTime, int readMode, int type) {
        return list.insertHistory(mangaId, title, chapterId, chapterName, clipId, logoUrl, lastUpId, lastUpTime,
                readMode, type);
    }

    public boolean updateRecord(int mangaId, int chapterId, int clipId, String chapterName) {
        return list.updateReadProgress(mangaId, chapterId, clipId, chapterName);
    }

    /**
     * Updates the manga's record, or starts one when there is none.
     */
    public boolean saveRecord(int mangaId, int chapterId, int clipId, String chapterName) {
        if (list.exists(mangaId)) {
            return updateRecord(mangaId, chapterId, clipId, chapterName);
        }
        return insertRecord(mangaId, "", chapterId, chapterName, clipId, "", 0, "0", 0, 0);
    }
}
