package cn.elvetro.manga.logic;

import android.content.Context;
import android.preference.PreferenceManager;

import app.badge.BadgeCounter;

/**
 * Badges of the user page, counted by BadgeCounter, and whether standby-site chapters open in
 * the app's reader.
 */
public class AppSettings {
    private static AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean hasNewTicket(Context context, int userId) {
        return userId > 0 && BadgeCounter.getInstance().getTicketTipsFlag() != 0;
    }

    public boolean hasNewMessage(Context context, int userId) {
        return userId > 0 && BadgeCounter.getInstance().getSystemMessageCount() > 0;
    }

    public boolean isReaderEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("standby_site_reader", true);
    }
}
