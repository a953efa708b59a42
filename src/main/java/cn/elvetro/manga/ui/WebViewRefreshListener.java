package cn.elvetro.manga.ui;

import android.view.View;

/**
 * The big-picture button of the standby-site page: reads the chapter in the reader instead.
 */
class WebViewRefreshListener implements View.OnClickListener {
	final ActivityMangaWebView activity;

	WebViewRefreshListener(ActivityMangaWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ActivityMangaWebView.openReader(activity);
	}
}
