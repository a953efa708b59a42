/*
 * Script bridge that ViewBukaJSWeb registers as "app". Each method passes the page's call to the
 * view's current listener and drops it while no listener is set.
 */
package cn.elvetro.manga.ui;

import android.webkit.JavascriptInterface;

class JavaScriptInterface {
    final ViewBukaJSWeb web;

    JavaScriptInterface(ViewBukaJSWeb web) {
        this.web = web;
    }

    @JavascriptInterface
    public void onFinish(String data) {
        // The listener is read at call time, so one set after the page loads still receives later
        // calls.
        if (this.web.listener != null)
            this.web.listener.onFinish(data);
    }

    @JavascriptInterface
    public void onMsg(int type, String data) {
        if (this.web.listener != null)
            this.web.listener.onMsg(type, data);
    }
}
