package cn.elvetro.manga.logic;

import android.app.Activity;

import java.util.List;

/**
 * Statistics of the detail page, handed to StatsReporter.
 */
public class PageStats {
    private static PageStats instance = new PageStats();

    public static PageStats getInstance() {
        return instance;
    }

    public void report(String page, List pairs, int userId) {
        AnalyticsManager.getInstance().report(page, pairs, userId);
    }

    public static void onPause(Activity activity) {
        StatsReporter.onActivityPause(activity, true);
    }

    public static void onResume(Activity activity) {
        StatsReporter.onActivityResume(activity, true);
    }
}
