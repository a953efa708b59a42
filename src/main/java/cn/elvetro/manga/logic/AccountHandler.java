package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One way to sign in (phone, third party, WeChat): started for a screen, it reports to the
 * AccountCallback.
 */
public interface AccountHandler {
    void init();

    void start(Activity activity, AccountCallback callback);

    void release();

    boolean hasVerifyOption();

    String getVerifyText(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
