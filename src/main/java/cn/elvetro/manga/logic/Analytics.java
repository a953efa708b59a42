package cn.elvetro.manga.logic;

import android.app.Activity;

/**
 * A screen's visible time, handed to StatsReporter.
 */
public class Analytics {
    public static void onPause(Activity activity) {
        StatsReporter.onActivityPause(activity, true);
    }

    public static void onResume(Activity activity) {
        StatsReporter.onActivityResume(activity, true);
    }
}
