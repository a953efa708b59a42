package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The token and secret a share channel (by oauth type) gave the app, in the default
 * SharedPreferences.
 */
public class ThirdPartyAuth {
    private static ThirdPartyAuth instance = new ThirdPartyAuth();

    public static ThirdPartyAuth getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isAuthorized(Context context, int oauthType) {
        return !TextUtils.isEmpty(getToken(context, oauthType));
    }

    public String getToken(Context context, int oauthType) {
        return prefs(context).getString("share_token_" + oauthType, "");
    }

    public String getSecret(Context context, int oauthType) {
        return prefs(context).getString("share_secret_" + oauthType, "");
    }

    public void setToken(Context context, int oauthType, String token) {
        prefs(context).edit().putString("share_token_" + oauthType, token).apply();
    }

    public void setSecret(Context context, int oauthType, String secret) {
        prefs(context).edit().putString("share_secret_" + oauthType, secret).apply();
    }
}
