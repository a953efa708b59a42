// Stand-in for Fresco (com.facebook.fresco, AARs): a decoded image held in a bitmap.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public abstract class CloseableBitmap extends CloseableImage {
    public abstract Bitmap getUnderlyingBitmap();
}
