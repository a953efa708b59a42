package cn.elvetro.manga.md.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page events of an ArticleView's web view: a finished page marks the article as loaded.
 */
class ArticleWebViewClient extends WebViewClient {
    private final ArticleView view;

    ArticleWebViewClient(ArticleView view) {
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        view.loaded = true;
    }
}
