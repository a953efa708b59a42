package cn.elvetro.manga.logic;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import app.files.CacheFiles;
import app.support2.FileUtil;

/**
 * The local reading records of the older screens, kept in the history table (MangaLocalList):
 * the favourites, the read history and the reading position of each manga. Records written
 * through this instance are remembered until DownloadHelper saves them for the sync.
 */
public class LocalDatabase {
    private MangaLocalList list;

    private Context context;

    final Set<Integer> changedIds = new HashSet<Integer>();

    public boolean open(Context context) {
        this.context = context;
        list = new MangaLocalList();
        return list.open(context);
    }

    public void close() {
        list = null;
    }

    static MangaRecord toRecord(MangaHistoryDao.HistoryRecord h) {
        MangaRecord r = new MangaRecord();
        r.id = h.mangaId;
        r.mid = h.mangaId;
        r.mangaId = h.mangaId;
        r.title = h.mangaName;
        r.chapterId = h.chapterId;
        r.chapterIndex = h.chapterId;
        r.chapterTitle = h.chapterName;
        r.position = h.clipId;
        r.readInfo = h.chapterName;
        r.updateInfo = h.lastUpdateTime;
        r.status = h.hasUpdate ? 1 : 0;
        return r;
    }

    static MangaRecord[] toRecords(MangaHistoryDao.HistoryRecord[] records) {
        if (records == null) {
            return null;
        }
        MangaRecord[] result = new MangaRecord[records.length];
        for (int i = 0; i < records.length; i++) {
            result[i] = toRecord(records[i]);
        }
        return result;
    }

    public MangaRecord query(int mangaId) {
        MangaHistoryDao.HistoryRecord h = list.findByMid(mangaId);
        return h == null ? null : toRecord(h);
    }

    public MangaRecord findManga(int mangaId) {
        return query(mangaId);
    }

    public MangaRecord getRecord(int mangaId) {
        return query(mangaId);
    }

    public boolean contains(int mangaId) {
        return list.exists(mangaId);
    }

    /** The subscribed manga. */
    public MangaRecord[] getMangas() {
        return toRecords(list.getAll());
    }

    public MangaRecord[] getHistories() {
        return toRecords(list.getHistories());
    }

    public MangaRecord[] readRecords() {
        return toRecords(list.getAll());
    }

    public boolean deleteHistory(int mangaId) {
        changedIds.add(mangaId);
        return list.deleteByMid(mangaId) > 0;
    }

    public boolean insert(int mangaId, String title, int chapterId, String chapterName, int clipId, String referUrl) {
        changedIds.add(mangaId);
        return list.insertHistory(mangaId, title, chapterId, chapterName, clipId, "", 0, "0", 0, 0);
    }

    public boolean update(int mangaId, int chapterId, int clipId, String chapterName) {
        changedIds.add(mangaId);
        return list.updateReadProgress(mangaId, chapterId, clipId, chapterName);
    }

    public boolean updateRecord(int mangaId, int chapterId, int position, String chapterName) {
        return update(mangaId, chapterId, position, chapterName);
    }

    /**
     * The recommend page's last reply kept in the cache, null before the first one.
     */
    public String getRecommend() {
        String text = FileUtil.readTextFromPath(CacheFiles.getFile(context, "cache_request_main_recom.tmp").getPath());
        return TextUtils.isEmpty(text) ? null : text;
    }
}
