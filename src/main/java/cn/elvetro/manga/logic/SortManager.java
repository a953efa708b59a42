package cn.elvetro.manga.logic;

import android.preference.PreferenceManager;

import cn.elvetro.manga.ui.BukaApp;

/**
 * The sort order chosen for manga lists, kept in the default SharedPreferences.
 */
public class SortManager {
    private static SortManager instance = new SortManager();

    public static SortManager getInstance() {
        return instance;
    }

    public int getSort() {
        return PreferenceManager.getDefaultSharedPreferences(BukaApp.instance).getInt("manga_list_sort", 0);
    }

    public void setSort(int sort) {
        PreferenceManager.getDefaultSharedPreferences(BukaApp.instance).edit().putInt("manga_list_sort", sort).apply();
    }
}
