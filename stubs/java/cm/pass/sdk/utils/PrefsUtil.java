// Stand-in for the China Mobile one-click login SDK (cm.pass.sdk): there is no SIM and no operator sign-in here, so every login attempt fails.
package cm.pass.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static final PrefsUtil INSTANCE = new PrefsUtil();

    public static PrefsUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umcsdk", Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
