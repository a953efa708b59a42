// Stand-in for the China Mobile one-click login SDK (cm.pass.sdk): there is no SIM and no operator sign-in here, so every login attempt fails.
package cm.pass.sdk.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
