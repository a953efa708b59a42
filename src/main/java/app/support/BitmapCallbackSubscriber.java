/*
 * Adapts a Fresco bitmap subscription to ImageLoadListener. A failed fetch or a null bitmap
 * becomes onFailure, and a decoded bitmap becomes onSuccess; with a null callback both paths do
 * nothing.
 */
package app.support;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

final class BitmapCallbackSubscriber extends BaseBitmapDataSubscriber {

    final ImageLoadListener callback;

    BitmapCallbackSubscriber(ImageLoadListener callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onFailureImpl(DataSource dataSource) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onNewResultImpl(@Nullable Bitmap bitmap) {
        if (callback != null) {
            // A null result is reported as a failure, so onSuccess never receives null from this
            // class.
            if (bitmap != null) {
                callback.onSuccess(bitmap);
            } else {
                callback.onFailure();
            }
        }
    }
}
