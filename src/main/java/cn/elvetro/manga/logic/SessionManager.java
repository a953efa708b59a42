package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;

/**
 * The signed-in user held by UserManager, and the statistics of the screens that show it.
 */
public class SessionManager {
    private static SessionManager instance = new SessionManager();

    private Context context;

    public static SessionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        StatsReporter.onActivityStart((Activity) context, false);
    }

    public void release() {
        context = null;
    }

    public boolean isLoggedIn() {
        return UserManager.getInstance().isLoginValid();
    }

    public ComicInfo getUser() {
        return UserManager.getInstance().getUser();
    }

    public ComicInfo getUserInfo() {
        return UserManager.getInstance().getUser();
    }

    /**
     * After a login: the local history is queued for the user, to be merged on the server.
     */
    public void update(int userId) {
        HistorySyncManager.getInstance().queueAllHistory(userId);
    }

    public static void onPause(Activity activity) {
        StatsReporter.onActivityPause(activity, true);
    }

    public static void onResume(Activity activity) {
        StatsReporter.onActivityResume(activity, true);
    }
}
