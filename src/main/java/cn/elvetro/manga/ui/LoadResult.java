package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * What a PageDecoder handed back for a page, carried to the UI thread.
 */
class LoadResult {
    int type;
    int page;
    Object size;
    Bitmap bitmap;
    Rect rect;
}
