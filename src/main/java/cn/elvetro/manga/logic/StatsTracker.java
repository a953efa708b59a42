package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;

/**
 * Page statistics of the account and feedback screens, handed to StatsReporter.
 */
public class StatsTracker {
    private static StatsTracker instance = new StatsTracker();

    private Context context;

    public static StatsTracker getInstance() {
        return instance;
    }

    public void register(Context context) {
        this.context = context;
        StatsReporter.onActivityStart((Activity) context, false);
    }

    public void unregister() {
        context = null;
        StatsReporter.getInstance().flush();
    }

    public void attach(Context context) {
        register(context);
    }

    public void detach() {
        unregister();
    }

    public static void onPause(Activity activity) {
        StatsReporter.onActivityPause(activity, true);
    }

    public static void onResume(Activity activity) {
        StatsReporter.onActivityResume(activity, true);
    }

    public static void onPagePause(Activity activity) {
        StatsReporter.onActivityPause(activity, false);
    }

    public static void onPageResume(Activity activity) {
        StatsReporter.onActivityResume(activity, false);
    }
}
