package cn.elvetro.manga.logic;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Entries of the recommend page that the server can turn off (default SharedPreferences).
 */
public class Settings {
    private static Settings instance = new Settings();

    public static Settings get() {
        return instance;
    }

    public boolean isShowNewsEntry(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_news_entry", true);
    }

    public boolean isShowVideoEntry(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_video_entry", true);
    }
}
