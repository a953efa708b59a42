/*
 * A lazily created singleton that stores one integer version per app id in the private
 * "app_update" preferences. The preferences are opened on first use with whatever Context that
 * first call passes.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUpdatePrefs {
    private static AppUpdatePrefs instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public static AppUpdatePrefs getInstance() {
        if (instance == null) {
            instance = new AppUpdatePrefs();
        }

        return instance;
    }

    private AppUpdatePrefs() {

    }

    public int getAppVersion(Context context, int appId) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
        }

        // Keys are "app_" plus the id, e.g. app 7 reads "app_7"; -1 means no version was saved.
        return prefs.getInt(String.format("app_%d", appId), -1);
    }

    public boolean saveAppVersion(Context context, int appId, int version) {
        if (editor == null) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
            }

            editor = prefs.edit();
        }

        // The editor is cached and reused; commit writes synchronously and returns whether the
        // write succeeded.
        return editor.putInt(String.format("app_%d", appId), version).commit();
    }
}
