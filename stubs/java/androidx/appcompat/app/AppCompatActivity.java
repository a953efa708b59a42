/*
 * Stand-in for androidx.appcompat.app.AppCompatActivity (androidx.appcompat:appcompat, an AAR that
 * no reachable registry serves). A FragmentActivity that can take a Toolbar as its action bar.
 */
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private Toolbar mSupportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        mSupportActionBar = toolbar;
    }
}
