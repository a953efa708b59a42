package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Receives what a PageDecoder loads for a page view.
 */
public interface PageListener {
    /**
     * type 2: there is no page beyond page in that direction.
     */
    void onImageLoaded(int type, int page, Object extra, Bitmap image, Rect sourceRect, int status);

    /**
     * The decoder found the pages from min to max; false when the view keeps its range.
     */
    boolean setPageRange(int min, int max);
}
