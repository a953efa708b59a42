/*
 * Click listener that finishes the ActivityWebView it was built with when its view is clicked.
 */
package cn.elvetro.manga.ui;

import android.view.View;

class CloseWebViewListener implements View.OnClickListener {
    final ActivityWebView activity;

    CloseWebViewListener(ActivityWebView activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
