// Stand-in for the China Mobile one-click login SDK (cm.pass.sdk): there is no SIM and no operator sign-in here, so every login attempt fails.
package cm.pass.sdk.utils;

import android.content.Context;

// There is no SIM card.
public class SimManager {
    private static final SimManager INSTANCE = new SimManager();

    public static SimManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getImsi() {
        return "";
    }

    public String getImei() {
        return "";
    }
}
