/*
 * Fresco bitmap subscriber that hands a decoded bitmap to FileUtil.saveBitmapAsync, then reports
 * success with the stored path or failure with null through FragmentGallery.showSaveResult. A null
 * bitmap or a failed load produces no report at all.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.graphics.Bitmap;

import app.support2.FileUtil;
import app.support2.ResultCallback2;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Saves the loaded bitmap and reports the outcome to the gallery.
 */
class CoverBitmapSubscriber extends BaseBitmapDataSubscriber {
    final FragmentGallery gallery;
    final Context context;
    final String title;
    final int index;
    final String path;

    CoverBitmapSubscriber(FragmentGallery gallery, Context context,
                          String title, int index, String path) {
        this.gallery = gallery;
        this.context = context;
        this.title = title;
        this.index = index;
        this.path = path;
    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        // With no bitmap the save is skipped and showSaveResult is never called.
        if (bitmap != null) {
            // The save takes a one-based number, so gallery index 0 is saved as 1.
            FileUtil.saveBitmapAsync(context, bitmap, title, index + 1, new ResultCallback2() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        FragmentGallery.showSaveResult(gallery, true, path);
                    } else {
                        FragmentGallery.showSaveResult(gallery, false, null);
                    }
                }
            });
        }
    }

    /**
     * Load failures are dropped, so the gallery gets no failure message for them.
     */
    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // Nothing to do
    }
}
