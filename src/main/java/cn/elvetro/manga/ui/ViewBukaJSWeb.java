/*
 * WebView for pages that call back into the app. Every constructor calls init, which enables
 * JavaScript, caching and storage, and sets a single-column layout. It also extends the default
 * user agent and exposes a JavaScriptInterface as "app". Calls from the page reach the callback
 * stored through setJavaScriptInterfaceListener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.elvetro.manga.md.widget.web.BukaWebView;

public class ViewBukaJSWeb extends WebView {
    JavaScriptCallback listener;

    public ViewBukaJSWeb(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ViewBukaJSWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBukaJSWeb(Context context) {
        super(context);
        init();
    }

    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Builds the user agent from the default one and does not replace it outright.
        webSettings.setUserAgentString(BukaWebView.buildUserAgent(webSettings
                .getUserAgentString()));
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Page scripts call window.app.onFinish or onMsg; the bridge holds this view, not the
        // listener, so the listener can be changed at any time.
        addJavascriptInterface(new JavaScriptInterface(this), "app");
    }

    public void setJavaScriptInterfaceListener(
            JavaScriptCallback listener) {
        this.listener = listener;
    }
}
