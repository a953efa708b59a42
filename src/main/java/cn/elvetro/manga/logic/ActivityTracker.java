package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;

/**
 * A screen's start and visible time, handed to StatsReporter.
 */
public class ActivityTracker {
    private static ActivityTracker instance = new ActivityTracker();

    private Context context;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        StatsReporter.onActivityStart((Activity) context, false);
    }

    public void release() {
        context = null;
        StatsReporter.getInstance().flush();
    }

    public static void onPause(Activity activity) {
        StatsReporter.onActivityPause(activity, true);
    }

    public static void onResume(Activity activity) {
        StatsReporter.onActivityResume(activity, true);
    }
}
