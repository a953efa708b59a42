/*
 * Fresco subscriber for a data source with no payload: once it finishes, it reports the picture at
 * the given index, URI and local path through BukaWebView.notifyPictureCached. Failures produce no
 * notification.
 */
package cn.elvetro.manga.md.widget.web;

import android.net.Uri;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

class WebImageSubscriber extends BaseDataSubscriber<Void> {
    
    final BukaWebView webView;
    final int index;
    final Uri uri;
    final String path;
    
    WebImageSubscriber(BukaWebView webView, int index, Uri uri, String path) {
        this.webView = webView;
        this.index = index;
        this.uri = uri;
        this.path = path;
    }

    @Override
    protected void onNewResultImpl(DataSource<Void> dataSource) {
        // Only the finished state triggers the notification, so it fires at most once per data
        // source.
        if (!dataSource.isFinished()) {
            return;
        }
        
        BukaWebView.notifyPictureCached(webView, index, uri, path);
    }

    @Override
    protected void onFailureImpl(DataSource<Void> dataSource) {

    }
}
