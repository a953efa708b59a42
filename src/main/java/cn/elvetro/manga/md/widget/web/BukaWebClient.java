/*
 * Hooks that BukaWebView calls, when one is set, for title, history, progress and page-finished
 * events; a true shouldOverrideUrl result marks the URL as handled and skips the view's own scheme
 * handling.
 */
package cn.elvetro.manga.md.widget.web;

import android.webkit.WebView;

public class BukaWebClient {
    public void onTitleReceived(WebView view, String title) {
        throw null;
    }

    public void onVisitedHistoryChanged(WebView view, String url, boolean isReload) {
        throw null;
    }

    public boolean shouldOverrideUrl(WebView view, String url) {
        throw null;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        throw null;
    }

    public void onPageFinished(WebView view, String url) {
        throw null;
    }
}
