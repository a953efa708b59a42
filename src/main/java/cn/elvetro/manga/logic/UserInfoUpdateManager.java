package cn.elvetro.manga.logic;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the user's info was changed elsewhere and the edit screen must reload it.
 */
public class UserInfoUpdateManager {
    private static UserInfoUpdateManager instance = new UserInfoUpdateManager();

    public static UserInfoUpdateManager getInstance() {
        return instance;
    }

    public boolean needsUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("user_info_needs_update", false);
    }

    public void setNeedsUpdate(Context context, boolean needsUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("user_info_needs_update", needsUpdate).apply();
    }
}
