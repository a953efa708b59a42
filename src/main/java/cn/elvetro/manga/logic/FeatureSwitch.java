package cn.elvetro.manga.logic;

import android.preference.PreferenceManager;

import cn.elvetro.manga.ui.BukaApp;

/**
 * Features the server turns on or off through the default SharedPreferences.
 */
public class FeatureSwitch {
    public static boolean isExchangeAppListHidden() {
        return PreferenceManager.getDefaultSharedPreferences(BukaApp.instance).getBoolean("hide_exchange_apps", false);
    }

    public static boolean isLoginType9Enabled() {
        return PreferenceManager.getDefaultSharedPreferences(BukaApp.instance).getBoolean("login_type9", false);
    }
}
