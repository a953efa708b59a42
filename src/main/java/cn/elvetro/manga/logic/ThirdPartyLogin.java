/*
 * Base for external login providers. Subclasses must supply reset and login, and login reports
 * through LoginCallback with a result code and LoginInfo. The other hooks default to doing
 * nothing, isAvailable to false and getUserName to null.
 */
package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class ThirdPartyLogin {
    public interface LoginCallback {
        void onLoginResult(int resultCode, LoginInfo info);

        boolean shouldInterceptUrl(String url);
    }

    public abstract void reset();

    public abstract void login(Activity activity, LoginCallback callback);

    public boolean isAvailable() {
        return false;
    }

    public void prepare(Context context) {
    }

    public String getUserName(Context context) {
        return null;
    }

    public void release() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
