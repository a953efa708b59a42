package cn.elvetro.manga.logic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

/**
 * Page statistics of the older screens, handed to StatsReporter: the screen's start and its
 * visible time, and page events with their parameters.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance = new AnalyticsManager();

    private Activity activity;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        StatsReporter.onActivityStart(activity, false);
    }

    public void detach() {
        activity = null;
        StatsReporter.getInstance().flush();
    }

    public void init(Activity activity) {
        attach(activity);
    }

    public void bind(Activity activity) {
        attach(activity);
    }

    public void onActivityCreate(Activity activity) {
        attach(activity);
    }

    public void onActivityCreated(Activity activity) {
        attach(activity);
    }

    public void destroy() {
        detach();
    }

    public void onActivityDestroyed() {
        detach();
    }

    public void flush() {
        StatsReporter.getInstance().flush();
    }

    /**
     * pairs holds NameValuePair or NamedValue items.
     */
    public void report(String page, List pairs, int userId) {
        List<NamedValue> params = new ArrayList<NamedValue>();
        for (Object pair : pairs) {
            if (pair instanceof NameValuePair) {
                NameValuePair nv = (NameValuePair) pair;
                params.add(new KeyValuePair(nv.getName(), nv.getValue()));
            } else {
                params.add((NamedValue) pair);
            }
        }
        StatsReporter.getInstance().addEvent(page, params, userId);
    }

    public void showPage(String page, List pairs, int userId) {
        report(page, pairs, userId);
    }

    public static void pause(Activity activity) {
        StatsReporter.onActivityPause(activity, true);
    }

    public static void resume(Activity activity) {
        StatsReporter.onActivityResume(activity, true);
    }

    public static void pauseTab(Activity activity) {
        StatsReporter.onActivityPause(activity, false);
    }

    public static void resumeTab(Activity activity, boolean enableUmeng) {
        StatsReporter.onActivityResume(activity, enableUmeng);
    }

    public static void onPause(Activity activity) {
        pause(activity);
    }

    public static void onResume(Activity activity) {
        resume(activity);
    }

    public static void onActivityPause(Activity activity) {
        pause(activity);
    }

    public static void onActivityResume(Activity activity) {
        resume(activity);
    }
}
