package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One way of signing in on the login screen, reporting to the screen's LoginListener.
 */
public interface LoginProvider {
    void init();

    void login(Activity activity, LoginListener listener);

    void release();

    boolean hasOtherAccount();

    String getOtherAccountName(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
