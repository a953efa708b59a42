package cn.elvetro.manga.md.widget;

import android.view.View;

/**
 * Makes the web view clickable; the page itself handles what the tap does.
 */
class WebViewClickListener implements View.OnClickListener {
    final MyWebView webView;

    WebViewClickListener(MyWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
    }
}
