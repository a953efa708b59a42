package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * The downloaded chapters of a manga, as DownloadInfoDb keeps them.
 */
public class ChapterRecordStore {
    private static ChapterRecordStore instance = new ChapterRecordStore();

    public static ChapterRecordStore getInstance() {
        return instance;
    }

    public boolean open(Context context) {
        return DownloadInfoDb.getInstance().isReady();
    }

    public ChapterRecord[] getRecords(int mangaId) {
        DownloadInfoDb.DownloadInfo[] infos = DownloadInfoDb.getInstance().getInfosByMid(mangaId);
        if (infos == null) {
            return null;
        }
        ChapterRecord[] records = new ChapterRecord[infos.length];
        for (int i = 0; i < infos.length; i++) {
            records[i] = new ChapterRecord();
            records[i].chapterId = infos[i].cid;
            records[i].path = infos[i].relaPath;
            records[i].status = infos[i].status;
        }
        return records;
    }

    /**
     * The record of one downloaded chapter; null when the chapter was never downloaded.
     */
    public ChapterRecord find(int mangaId, int chapterId) {
        DownloadInfoDb.DownloadInfo info = DownloadInfoDb.getInstance().getInfo(mangaId, chapterId);
        if (info == null) {
            return null;
        }
        ChapterRecord record = new ChapterRecord();
        record.chapterId = info.cid;
        record.path = info.relaPath;
        record.status = info.status;
        return record;
    }

    public void close() {
    }
}
