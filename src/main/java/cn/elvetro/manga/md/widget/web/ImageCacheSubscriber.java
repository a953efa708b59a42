/*
 * Handles the disk-cache check that BukaWebView.requestPicture starts. A cached picture is
 * reported to the page at once through notifyPictureCached; an uncached one is first prefetched to
 * disk, and WebImageSubscriber handles that result. It holds the view, gallery index, URI and page
 * callback name.
 */
package cn.elvetro.manga.md.widget.web;

import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseBooleanSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

class ImageCacheSubscriber extends BaseBooleanSubscriber {
    final BukaWebView view;
    final int index;
    final Uri uri;
    final String callbackName;

    ImageCacheSubscriber(BukaWebView view, int index, Uri uri, String callbackName) {
        super();
        this.view = view;
        this.index = index;
        this.uri = uri;
        this.callbackName = callbackName;
    }

    @Override
    protected void onNewResultImpl(boolean value) {
        if (value) {
            BukaWebView.notifyPictureCached(view, index, uri, callbackName);
        } else {
            // not on disk yet: fetch it first, then notify the page
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null)
                    .subscribe(new WebImageSubscriber(view, index, uri, callbackName),
                            UiThreadImmediateExecutorService.getInstance());
        }
    }

    /**
     * A failed cache check sends nothing to the page, so its callback is not called for this
     * picture.
     */
    @Override
    protected void onFailureImpl(DataSource<Boolean> dataSource) {

    }
}
