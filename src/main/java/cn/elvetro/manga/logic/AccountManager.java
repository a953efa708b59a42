package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;

/**
 * The signed-in account as the account screens see it: the user held by UserManager, and the
 * connection type that AccountManager2 follows.
 */
public class AccountManager {
    private static AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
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

    public int getUserId() {
        return isLoggedIn() ? getUser().getUserId() : 0;
    }

    public boolean saveUserInfo(Context context) {
        return UserManager.getInstance().saveUserInfo(context);
    }

    public int getStatus() {
        return AccountManager2.getInstance().getNetType();
    }

    public int getNetworkType() {
        return AccountManager2.getInstance().getNetType();
    }

    /**
     * Sends the account's queued history and favourite changes to the server.
     */
    public static void sync(Activity activity) {
        HistorySyncManager.getInstance().requestSync();
    }
}
