package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * Starts the sync of the signed-in user's history and favourites.
 */
public class DataSyncHelper {
    public static void sync(Context context) {
        HistorySyncManager.getInstance().init(context);
        HistorySyncManager.getInstance().requestSync();
    }
}
