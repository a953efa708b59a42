package cn.elvetro.manga.logic;

import android.content.Context;

import app.util.BukaUtils;

/**
 * Adds and removes favourites (BukaUtils) and keeps their update state, for the older detail
 * screen.
 */
public class FavoriteManager {
    public static boolean add(Context context, int mangaId, String mangaName, int chapterId, String chapterName,
            int clipId, String logoUrl, int readMode, String chapterList, String chapterListIds,
            String chapterListTimes, int lastMode, int favoriteSource, boolean syncToServer) {
        return BukaUtils.addFavorite(context, mangaId, mangaName, chapterId, chapterName, clipId, logoUrl, readMode,
                chapterList, chapterListIds, chapterListTimes, lastMode, favoriteSource, syncToServer);
    }

    public static boolean remove(Context context, int mangaId, boolean syncToServer) {
        return BukaUtils.applyFavorite(context, mangaId, syncToServer);
    }

    public static boolean isFavorite(FavoriteStore store, int mangaId) {
        return store.get(mangaId) != null;
    }

    /**
     * Writes the manga's reading record for the backup file and for the signed-in user's sync.
     */
    public static void sync(FavoriteStore store, int mangaId) {
        BukaUtils.syncFavoriteItem(mangaId, store.getList(), 1);
        FavoriteItem item = store.get(mangaId);
        UserManager um = UserManager.getInstance();
        if (item != null && um.isLoginValid()) {
            HistorySyncManager.getInstance().addRecord(um.getUser().getUserId(), mangaId, item.lastChapterId, 0, 1);
        }
    }

    public static boolean updateLastUp(Context context, int mangaId, int lastUpChapterId, String lastUpTime) {
        MangaLocalList list = new MangaLocalList();
        return list.open(context) && list.updateLastUpdate(mangaId, lastUpChapterId, lastUpTime);
    }
}
