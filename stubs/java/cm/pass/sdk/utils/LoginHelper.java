// Stand-in for the China Mobile one-click login SDK (cm.pass.sdk): there is no SIM and no operator sign-in here, so every login attempt fails.
package cm.pass.sdk.utils;

import android.content.Context;

import com.bytedance.bdtracker.CachedAccount;

import java.util.ArrayList;
import java.util.UUID;

// There are no other sign-in screens to hand over to: no fallback is offered and the
// start* calls open nothing.
public class LoginHelper {
    public static String createRequestId() {
        return UUID.randomUUID().toString();
    }

    public static String getCarrier(Context context) {
        return "";
    }

    public static String getDeviceId() {
        return "";
    }

    public static String getAuthTypeCode(String authType) {
        return authType;
    }

    public static int getTimeoutSeconds(Context context) {
        return 8;
    }

    public static boolean canFallbackLogin(Context context) {
        return false;
    }

    public static boolean isSmsLoginEnabled(Context context) {
        return false;
    }

    public static void startFallbackLogin(Context context, String appId, String appKey, String extra, int loginType, String requestId) {
    }

    public static void startAccountLogin(Context context, String appId, String appKey, String loginType, String requestId, ArrayList<CachedAccount> accounts) {
    }

    public static void startMobileKeyLogin(Context context, String appId, String appKey, String extra, String mobileKey, String securityPhone, String requestId, int loginType, String authType) {
    }
}
