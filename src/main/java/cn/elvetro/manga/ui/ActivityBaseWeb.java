/*
 * Hosts a FragmentBaseWeb that loads the URL from the key_url extra; key_title and key_flag are
 * read into protected fields. The WebViewListener callbacks are empty and shouldOverrideUrl
 * returns false, so a subclass overrides only what it needs. setTopLayout and setBottomLayout put
 * custom views into the two containers, and back presses go to the fragment first.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.support.KeyboardWatcher;
import cn.elvetro.manga.md.widget.web.BukaWebView;

public class ActivityBaseWeb extends BukaBaseActivity implements FragmentBaseWeb.WebViewListener {

    protected FrameLayout topContainer;
    protected FrameLayout bottomContainer;
    protected String title, url;
    protected int flag = 1;
    private FragmentBaseWeb webFragment;

    /**
     * Null until onCreate attaches the fragment, or when the fragment has no web view.
     */
    public BukaWebView getWebView() {
        return webFragment == null ? null : webFragment.getWebView();
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageLoaded(String url, boolean isFirstLoad) {

    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onBackPressed() {
        // The activity closes only when there is no web view or the fragment's handleBack returns
        // false.
        if(getWebView() == null || !webFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492904);
        KeyboardWatcher.install(this);
        title = getIntent().getStringExtra("key_title");
        url = getIntent().getStringExtra("key_url");
        flag = getIntent().getIntExtra("key_flag", 1);
        // Without a URL the screen closes before the containers or the fragment are set up, so
        // those fields stay null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        topContainer = (FrameLayout) findViewById(2131297750);
        bottomContainer = (FrameLayout) findViewById(2131296422);

        // Reusing a fragment found by tag avoids adding a second one after recreation.
        // commitAllowingStateLoss lets the commit go through even if state was already saved.
        webFragment = (FragmentBaseWeb) getSupportFragmentManager().findFragmentByTag(FragmentBaseWeb.TAG);
        if (webFragment == null) {
            webFragment = FragmentBaseWeb.newInstance(url, true, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(2131296496, webFragment, FragmentBaseWeb.TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Replaces whatever the container held. It needs onCreate to have found the containers first,
     * or the field is null.
     */
    public void setBottomLayout(View view) {
        bottomContainer.removeAllViews();
        bottomContainer.addView(view);
    }

    public void setTopLayout(View view) {
        topContainer.removeAllViews();
        topContainer.addView(view);
    }
}
