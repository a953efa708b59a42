// Stand-in for the Meizu account sign-in SDK (sdk.meizu.auth): there is no Meizu account or sign-in server here.
package sdk.meizu.auth.ui;

import android.app.Activity;
import android.os.Bundle;

import sdk.meizu.auth.AuthRequest;

// The sign-in page: there is no sign-in server to show, so it closes at once as cancelled.
public class AuthActivity extends Activity {
    public static final String TAG = "AuthActivity";

    AuthRequest authRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    static void handleTokenRedirect(AuthActivity activity, String url) {
        activity.finish();
    }

    static void handleCodeRedirect(AuthActivity activity, String url) {
        activity.finish();
    }
}
