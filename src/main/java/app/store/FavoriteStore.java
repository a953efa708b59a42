/*
 * Keeps one boolean per comic, keyed by the comic id in decimal, in the MMKV store
 * favorite_removed behind a lazily created singleton. On first creation it copies the
 * SharedPreferences file of the same name into MMKV on a background thread, unless an earlier
 * import already set the flag.
 */
package app.store;

import android.content.Context;

import app.support.AppConstants;

import cn.elvetro.manga.ui.BukaApp;

public class FavoriteStore extends MmkvStore {
    /**
     * Being volatile makes the double check in getInstance build at most one instance when threads
     * race.
     */
    private static volatile FavoriteStore instance;
    public static FavoriteStore getInstance() {
        if (instance == null) {
            synchronized (FavoriteStore.class) {
                if (instance == null) {
                    instance = new FavoriteStore(BukaApp.instance, "favorite_removed");
                }
            }
        }
        return instance;
    }
    private FavoriteStore(Context context, String id) {
        super(id);
        if (!isImported()) {
            // 迁移数据
            AppConstants.runInBackground(() -> importPrefs(context, "favorite_removed"));
        }
    }
    public boolean isFavorite(int comicId) {
        return getBool(String.valueOf(comicId), false);
    }
    public void setFavorite(int comicId, boolean favorite) {
        putBool(String.valueOf(comicId), favorite);
    }
}
