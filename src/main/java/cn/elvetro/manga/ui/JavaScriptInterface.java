package cn.elvetro.manga.ui;

import android.webkit.JavascriptInterface;

/**
 * Methods are called from page script, not the UI thread, so the listener gets them on that
 * thread.
 */
class JavaScriptInterface {
    final ViewBukaJSWeb web;

    JavaScriptInterface(ViewBukaJSWeb paramViewBukaJSWeb) {
        this.web = paramViewBukaJSWeb;
    }

    @JavascriptInterface
    public void onFinish(String paramString) {
        // With no listener set, calls from the page are dropped silently.
        if (this.web.listener != null)
            this.web.listener.onFinish(paramString);
    }

    @JavascriptInterface
    public void onMsg(int paramInt, String paramString) {
        if (this.web.listener != null)
            this.web.listener.onMsg(paramInt, paramString);
    }
}
