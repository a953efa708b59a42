/*
 * Callback pair for a bitmap load, which reports either a failure or the decoded bitmap.
 */
package app.support;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    void onFailure();

    void onSuccess(Bitmap bitmap);
}
