package cn.elvetro.manga.logic;

import android.graphics.Bitmap;

/**
 * Receives the bitmaps that a BitmapCache loaded, on the UI thread. Some views name the call
 * onLogoLoaded; it reaches them through the default.
 */
public interface BitmapCallback {
    default void onBitmapLoaded(int key, Bitmap bitmap) {
        onLogoLoaded(key, bitmap);
    }

    default void onLogoLoaded(int key, Bitmap bitmap) {
    }
}
