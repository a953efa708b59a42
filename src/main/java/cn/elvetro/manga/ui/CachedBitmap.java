package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A decoded page and the part of it that is drawn.
 */
class CachedBitmap {
    Bitmap bitmap;
    Rect sourceRect;
}
