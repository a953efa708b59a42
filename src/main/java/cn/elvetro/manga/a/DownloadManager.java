package cn.elvetro.manga.a;

import java.util.ArrayList;
import java.util.Arrays;

import cn.elvetro.manga.logic.ChapterRecord;
import cn.elvetro.manga.logic.ChapterRecordStore;

/**
 * The downloaded chapters of each manga, as the download database keeps them.
 */
public class DownloadManager {
    private static DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * null when the manga has no downloaded chapter.
     */
    public ArrayList<ChapterRecord> getChapters(int mangaId) {
        ChapterRecord[] records = ChapterRecordStore.getInstance().getRecords(mangaId);
        return records == null ? null : new ArrayList<ChapterRecord>(Arrays.asList(records));
    }
}
