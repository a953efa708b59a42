// Stand-in for Fresco (com.facebook.fresco, AARs): a decoded still image.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public class CloseableStaticBitmap extends CloseableBitmap {
    private Bitmap bitmap;

    public CloseableStaticBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public synchronized Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        Bitmap b = getUnderlyingBitmap();
        return b == null ? 0 : b.getWidth();
    }

    @Override
    public int getHeight() {
        Bitmap b = getUnderlyingBitmap();
        return b == null ? 0 : b.getHeight();
    }

    @Override
    public synchronized void close() {
        bitmap = null;
    }
}
