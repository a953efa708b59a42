package cn.elvetro.manga.logic;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * The local manga folders (kept by AppPrefs) and how often their list was opened.
 */
public class UserPreferences {
    private static UserPreferences instance = new UserPreferences();

    public static UserPreferences getInstance() {
        return instance;
    }

    public Set<String> getMangaDirs() {
        return AppPrefs.getInstance().getLocalMangaDirs();
    }

    public boolean setMangaDirs(Set<String> dirs) {
        return AppPrefs.getInstance().setLocalMangaDirs(dirs);
    }

    public boolean addMangaDir(String dir) {
        return AppPrefs.getInstance().addLocalMangaDir(dir);
    }

    public int getLocalDirOpenCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("local_dir_open_count", 0);
    }

    public void setLocalDirOpenCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("local_dir_open_count", count).apply();
    }
}
