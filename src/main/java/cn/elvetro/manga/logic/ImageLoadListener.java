package cn.elvetro.manga.logic;

import android.graphics.Bitmap;

/**
 * Receives a loaded picture with the id it was requested under. Listeners that name the call
 * onBitmapLoaded get it there.
 */
public interface ImageLoadListener {
    default void onImageLoaded(int id, Bitmap bitmap) {
        onBitmapLoaded(id, bitmap);
    }

    default void onBitmapLoaded(int id, Bitmap bitmap) {
    }
}
