package cn.elvetro.manga.logic;

import app.support2.UserInfoLoader;

import cn.elvetro.manga.ui.BukaApp;

/**
 * Reloads the signed-in user's info from the server (UserInfoLoader); listeners are told through
 * UserManager when it has been applied.
 */
public class RefreshManager {
    private static RefreshManager instance = new RefreshManager();

    private boolean refreshing = false;

    private final UserManager.LogoutListener doneListener = new UserManager.LogoutListener() {
        @Override
        public void onLogout() {
            refreshing = false;
        }
    };

    private RefreshManager() {
        UserManager.getInstance().addListener(doneListener);
    }

    public static RefreshManager getInstance() {
        return instance;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefresh() {
        if (!UserManager.getInstance().isLoginValid()) {
            return;
        }
        refreshing = true;
        new UserInfoLoader(BukaApp.instance).refresh();
    }

    public void addListener(UserManager.LogoutListener listener) {
        UserManager.getInstance().addListener(listener);
    }

    public void removeListener(UserManager.LogoutListener listener) {
        UserManager.getInstance().removeListener(listener);
    }
}
