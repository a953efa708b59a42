/*
 * Shows the web page named by the "url" extra in a FragmentBaseWeb and reports start, pause and
 * resume to StatsReporter.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.ui.FragmentBaseWeb;

public class ActivityWebDialog extends AppCompatActivity {
	public static final int DEFAULT_FLAGS;
    private FragmentBaseWeb webFragment;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Back goes to the fragment first; the activity closes only when there is no fragment or it
     * does not handle the press.
     */
    public void onBackPressed() {
        if (this.webFragment == null || !this.webFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_dialog);

        String url = getIntent().getStringExtra("url");
        FragmentManager manager = getSupportFragmentManager();
        String tag = FragmentBaseWeb.TAG;
        // A fragment found by tag after recreation is kept; commitAllowingStateLoss lets the add
        // go through even if state was already saved.
        webFragment = (FragmentBaseWeb) manager.findFragmentByTag(tag);
        if (webFragment == null) {
            webFragment = FragmentBaseWeb.newInstance(url, true, 1);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, webFragment, tag)
                    .commitAllowingStateLoss();
        }

        StatsReporter.onActivityStart(this, true);
    }

    protected void onPause() {
        super.onPause();
        StatsReporter.onActivityPause(this, true);
    }

    protected void onResume() {
        super.onResume();
        StatsReporter.onActivityResume(this, true);
    }
}
