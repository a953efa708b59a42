// Stand-in for the China Mobile one-click login SDK (cm.pass.sdk): there is no SIM and no operator sign-in here, so every login attempt fails.
package cm.pass.sdk.utils;

import android.content.Context;

import com.bytedance.bdtracker.AuthCallback;
import com.bytedance.bdtracker.LoginCallback;

// There is no operator server: every request fails.
public class LoginRequest {
    public void requestLogin(String requestId, String appId, String appPwd, String imei, String imsi, LoginCallback callback) {
        callback.onResult(false, "102203", "登录服务不可用", "", "", false);
    }

    public void requestMobileKey(Context context, String requestId, String appId, String requestType, String imsi, String imei,
                                 String account, String extra, AuthCallback callback) {
        callback.onResult(false, "102203", "登录服务不可用", requestType, appId, "", "", "", "", "", "", "", "", "");
    }
}
