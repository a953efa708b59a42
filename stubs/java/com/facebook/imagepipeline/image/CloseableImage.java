// Stand-in for Fresco (com.facebook.fresco, AARs): a decoded image.
package com.facebook.imagepipeline.image;

import java.io.Closeable;

public abstract class CloseableImage implements Closeable, ImageInfo {
    @Override
    public abstract void close();
}
