package cn.elvetro.manga.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen of the ad SDK that shows an ad's landing page. Stand-in: the ad SDK is not part of this
 * build and serves no ads, so there is never a page to show and the screen closes at once.
 */
public class ADActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
