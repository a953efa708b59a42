// Stand-in for the China Mobile one-click login SDK (cm.pass.sdk): there is no SIM and no operator sign-in here, so every login attempt fails.
package cm.pass.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.bytedance.bdtracker.CachedAccount;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// No account is ever cached, and no app listener waits for the result.
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance(Context context) {
        return INSTANCE;
    }

    public List<CachedAccount> getCachedAccounts() {
        return new ArrayList<CachedAccount>();
    }

    public void prepareSmsLogin() {
    }

    public void sendResult(JSONObject result, int loginType) {
    }

    public void removeActivity(Activity activity) {
    }

    public void release() {
    }
}
