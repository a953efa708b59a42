// Stand-in for Fresco (com.facebook.fresco, AARs): the encoded bytes of an image.
package com.facebook.common.memory;

import java.io.Closeable;

public interface PooledByteBuffer extends Closeable {
    int size();

    int read(int offset, byte[] buffer, int bufferOffset, int length);

    @Override
    void close();
}
