package cn.elvetro.manga.service;

import android.content.Context;

import app.support2.UserInfoLoader;

/**
 * Keeps the signed-in user's info current (UserInfoLoader): start loads it once until stop, and
 * refresh loads it again at any time.
 */
public class AccountService {
    private final UserInfoLoader loader;
    private boolean started = false;

    public AccountService(Context context) {
        loader = new UserInfoLoader(context);
    }

    public void start() {
        if (!started) {
            started = true;
            loader.refresh();
        }
    }

    public void stop() {
        started = false;
    }

    public void refresh() {
        loader.refresh();
    }
}
