package cn.elvetro.manga.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the screen's progress bar, hidden once the page is loaded.
 */
class WebChromeProgressClient extends WebChromeClient {
	final ActivityMangaWebView activity;

	WebChromeProgressClient(ActivityMangaWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
