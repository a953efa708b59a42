package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;

/**
 * A third-party account service the user can sign in with.
 */
public abstract class LoginPlatform {
    public abstract String getName(Context context);

    public abstract boolean supportsSso();

    public abstract void login(Activity activity, LoginListener listener);

    public abstract void logout();

    public abstract void cancel();
}
