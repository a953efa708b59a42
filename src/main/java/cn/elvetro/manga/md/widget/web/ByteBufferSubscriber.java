/*
 * Fresco subscriber that turns a finished encoded-image result into a plain byte array for a
 * BukaWebView.ImageBytesHolder, then wakes every thread waiting on the shared lock object. The
 * caller supplies the lock, so whoever started the fetch can wait on it until either callback
 * below fires.
 */
package cn.elvetro.manga.md.widget.web;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

class ByteBufferSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {
    
    final Object lock;
    final BukaWebView.ImageBytesHolder callback;
    
    ByteBufferSubscriber(BukaWebView.BukaWebViewClient webViewClient, BukaWebView.ImageBytesHolder callback, Object lock) {
        this.callback = callback;
        this.lock = lock;
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // On failure setBytes is never called, so the holder keeps whatever it had; waiters are
        // still released.
        synchronized(lock) {
            lock.notifyAll();
        }
    }

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // Intermediate results are ignored; only the final result is copied.
        if (!dataSource.isFinished()) {
            return;
        }

        CloseableReference<PooledByteBuffer> bufferRef = dataSource.getResult();
        if (bufferRef != null) {
            try {
                PooledByteBuffer byteBuffer = bufferRef.get();
                int len = byteBuffer.size();
                byte[] data = new byte[len];
                byteBuffer.read(0, data, 0, len);
                
                callback.setBytes(data);
            } finally {
                // Closing the reference returns the pooled memory; the copied array stays valid
                // afterwards.
                bufferRef.close();
            }
        }
        
        // Waiters are woken even when the result was null, in which case no bytes were set.
        synchronized(lock) {
            lock.notifyAll();
        }
    }
}
