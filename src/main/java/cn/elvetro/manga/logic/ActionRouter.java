package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import app.support2.FileUtil;

import cn.elvetro.manga.ui.BukaApp;

/**
 * Reader and download settings of the older screens, kept in the default SharedPreferences:
 * the download folder, the connection level needed to load pictures, the view mode per manga,
 * and which hints and promotions were already shown.
 */
public class ActionRouter {
    private static ActionRouter instance = new ActionRouter();

    private static String downloadDir = "";

    public static ActionRouter getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the download folder, PathConfig's when none was chosen.
     */
    public static void init() {
        downloadDir = prefs(BukaApp.instance).getString("download_dir", PathConfig.getDownloadDir());
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    public static String getStoragePath() {
        return downloadDir;
    }

    public static boolean setDownloadDir(String dir) {
        if (!FileUtil.canReadWrite(new File(dir))) {
            return false;
        }
        downloadDir = dir;
        return prefs(BukaApp.instance).edit().putString("download_dir", dir).commit();
    }

    /**
     * The connection level (AccountManager2) needed to read or download.
     */
    public static int getRequiredStatus(Activity activity) {
        return prefs(activity).getInt("required_net", AccountManager2.NET_2G);
    }

    public int getShakeRequiredStatus(Activity activity) {
        return getRequiredStatus(activity);
    }

    public int getRequiredNetworkType(Activity activity) {
        return getRequiredStatus(activity);
    }

    public void setRequiredNetworkType(Activity activity, int netType) {
        prefs(activity).edit().putInt("required_net", netType).apply();
    }

    /**
     * Queues the reading position of a manga for the signed-in user's history.
     */
    public static void uploadProgress(boolean force, Activity activity, int mangaId, int page) {
        UserManager um = UserManager.getInstance();
        if (um.isLoginValid()) {
            HistorySyncManager.getInstance().addRecord(um.getUser().getUserId(), mangaId, 0, page, 1);
        }
    }

    public static void markMessageRead(Context context, int messageId) {
        prefs(context).edit().putInt("read_message_id", messageId).apply();
    }

    public static int getReadMessageId(Context context) {
        return prefs(context).getInt("read_message_id", 0);
    }

    public static boolean isHintShown(Activity activity) {
        SharedPreferences sp = prefs(activity);
        boolean shown = sp.getBoolean("recommend_hint_shown", false);
        if (!shown) {
            sp.edit().putBoolean("recommend_hint_shown", true).apply();
        }
        return shown;
    }

    public void setPromoClosed(Activity activity) {
        prefs(activity).edit().putBoolean("promo_closed", true).apply();
    }

    public boolean isPromoClosed(Activity activity) {
        return prefs(activity).getBoolean("promo_closed", false);
    }

    /**
     * The view mode chosen for a manga, 0 when none; also the last mode when asDefault is set.
     */
    public void saveViewMode(boolean asDefault, Activity activity, int mangaId, int viewMode) {
        SharedPreferences.Editor editor = prefs(activity).edit();
        editor.putInt("view_mode_" + mangaId, viewMode);
        if (asDefault) {
            editor.putInt("view_mode", viewMode);
        }
        editor.apply();
    }

    public int getViewMode(Activity activity, int mangaId) {
        return prefs(activity).getInt("view_mode_" + mangaId, 0);
    }

    public int getSavedViewMode(Activity activity, int mangaId) {
        return prefs(activity).getInt("view_mode", 0);
    }

    /**
     * "2" or "3" when the reader was opened from a link that asks for a mode, else "".
     */
    public String getEntryType(Activity activity) {
        String type = activity.getIntent().getStringExtra("scheme_type");
        return type == null ? "" : type;
    }

    public boolean isLandscapeMode(Activity activity) {
        return prefs(activity).getBoolean("landscape_mode", false);
    }

    public boolean isSlideMode(Activity activity) {
        return prefs(activity).getBoolean("slide_mode", false);
    }

    public boolean isPortraitFlip(Activity activity) {
        return prefs(activity).getBoolean("portrait_flip", false);
    }

    public boolean isLandscapeFlip(Activity activity) {
        return prefs(activity).getBoolean("landscape_flip", false);
    }

    public boolean isGuideShown(Activity activity) {
        SharedPreferences sp = prefs(activity);
        boolean shown = sp.getBoolean("reader_guide_shown", false);
        if (!shown) {
            sp.edit().putBoolean("reader_guide_shown", true).apply();
        }
        return shown;
    }
}
