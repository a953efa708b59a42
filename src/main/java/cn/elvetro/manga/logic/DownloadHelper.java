package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * Adds a manga to the local favourites, and saves reading positions for the sync.
 */
public class DownloadHelper {
    public static boolean add(Context context, int mangaId, String title, int chapterId, String chapterName,
            String referUrl) {
        LocalDatabase db = new LocalDatabase();
        if (!db.open(context)) {
            return false;
        }
        boolean added = db.insert(mangaId, title, chapterId, chapterName, 0, referUrl);
        db.close();
        return added && addExisting(context, mangaId);
    }

    public static boolean addExisting(Context context, int mangaId) {
        MangaLocalList list = new MangaLocalList();
        return list.open(context) && list.subscribe(mangaId);
    }

    public static boolean hasChanges(LocalDatabase db, int mangaId) {
        return db.changedIds.contains(mangaId);
    }

    /**
     * Queues the positions written through db for the signed-in user's history sync.
     */
    public static void saveRecords(LocalDatabase db) {
        UserManager um = UserManager.getInstance();
        if (!um.isLoginValid()) {
            db.changedIds.clear();
            return;
        }
        for (int mangaId : db.changedIds) {
            MangaRecord record = db.query(mangaId);
            if (record != null) {
                HistorySyncManager.getInstance().addRecord(um.getUser().getUserId(), mangaId, record.chapterId,
                        record.position, 1);
            }
        }
        db.changedIds.clear();
    }
}
