package cn.elvetro.manga.logic;

import android.content.Context;

import app.support2.UserInfoLoader;

/**
 * Reloads the signed-in user's info from the server, after something that changes it, such as
 * an order.
 */
public class AccountInfoUpdater {
    private static AccountInfoUpdater instance = new AccountInfoUpdater();

    public static AccountInfoUpdater getInstance() {
        return instance;
    }

    public void update(Context context, int userId, boolean force) {
        if (userId > 0) {
            new UserInfoLoader(context).refresh();
        }
    }
}
