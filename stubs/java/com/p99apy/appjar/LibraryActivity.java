// Stand-in for the p99apy card-pay SDK (com.p99apy.appjar, names as the app uses them): no payment is ever made, the pay screen answers cancelled.
package com.p99apy.appjar;

import android.app.Activity;
import android.os.Bundle;

// The card-pay screen: there is no pay service, so it closes at once as cancelled.
public class LibraryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
