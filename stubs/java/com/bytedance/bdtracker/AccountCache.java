// Stand-in for the one-click login SDK's internals, kept under com.bytedance.bdtracker as the app names them: there is no operator sign-in here.
package com.bytedance.bdtracker;

import android.content.Context;

// No account is ever cached, so there is nothing to clear.
public class AccountCache {
    private static final AccountCache INSTANCE = new AccountCache();

    public static AccountCache getInstance(Context context) {
        return INSTANCE;
    }

    public void clear() {
    }
}
