package cn.elvetro.manga.logic;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The rating the user gave each manga, 0 when none, in the default SharedPreferences.
 */
public class RateManager {
    private static RateManager instance = new RateManager();

    public static RateManager getInstance() {
        return instance;
    }

    public int getRating(Context context, int mangaId) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("manga_rating_" + mangaId, 0);
    }

    public void saveRating(Context context, int mangaId, int rating) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("manga_rating_" + mangaId, rating).apply();
    }
}
