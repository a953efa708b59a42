package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Video player settings and the new-ticket flag per user, in the default SharedPreferences.
 * Video quality 0 is high, 1 low.
 */
public class UserSettings {
    private static UserSettings instance = new UserSettings();

    public static UserSettings getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getVideoQuality(Context context) {
        return prefs(context).getInt("video_quality", 0);
    }

    public void setVideoQuality(Context context, int quality) {
        prefs(context).edit().putInt("video_quality", quality).apply();
    }

    public boolean isAutoLowQuality(Context context) {
        return prefs(context).getBoolean("video_auto_low_quality", true);
    }

    public boolean isContinuousPlayback(Context context) {
        return prefs(context).getBoolean("video_continuous_playback", true);
    }

    public void setTicketFlag(Context context, int userId, boolean hasNew) {
        prefs(context).edit().putBoolean("new_ticket_" + userId, hasNew).apply();
    }
}
