// Stand-in for Fresco (com.facebook.fresco, AARs): the image pipeline in plain form. Encoded bytes come from the disk cache or from their source
// (http(s) through HttpURLConnection, so the JVM's proxy settings apply; file paths; res://, asset://
// and content:// URIs); http(s) bytes are kept in the disk cache. Bitmaps are decoded with
// BitmapFactory (down to the request's resize options) and kept in a memory cache.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.SimpleDataSource;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePipeline {
    private final Context context;
    private final FileCache mainFileCache;
    private final boolean downsampleEnabled;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> bitmapCache;

    ImagePipeline(ImagePipelineConfig config, FileCache mainFileCache) {
        this.context = config.context;
        this.mainFileCache = mainFileCache;
        this.downsampleEnabled = config.downsampleEnabled;
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        bitmapCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(final ImageRequest request,
            Object callerContext) {
        final SimpleDataSource<CloseableReference<CloseableImage>> dataSource = SimpleDataSource.create();
        final String key = bitmapKey(request);
        Bitmap cached = bitmapCache.get(key);
        if (cached != null) {
            dataSource.setResult(CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(cached)));
            return dataSource;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = decode(encodedBytes(request), request.getResizeOptions());
                    bitmapCache.put(key, bitmap);
                    dataSource.setResult(CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(bitmap)));
                } catch (Throwable t) {
                    dataSource.setFailure(t);
                }
            }
        });
        return dataSource;
    }

    public DataSource<CloseableReference<PooledByteBuffer>> fetchEncodedImage(final ImageRequest request,
            Object callerContext) {
        final SimpleDataSource<CloseableReference<PooledByteBuffer>> dataSource = SimpleDataSource.create();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dataSource.setResult(CloseableReference.<PooledByteBuffer>of(new ByteArrayBuffer(encodedBytes(request))));
                } catch (Throwable t) {
                    dataSource.setFailure(t);
                }
            }
        });
        return dataSource;
    }

    public DataSource<Void> prefetchToDiskCache(final ImageRequest request, Object callerContext) {
        final SimpleDataSource<Void> dataSource = SimpleDataSource.create();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    encodedBytes(request);
                    dataSource.setResult(null);
                } catch (Throwable t) {
                    dataSource.setFailure(t);
                }
            }
        });
        return dataSource;
    }

    public boolean isInBitmapMemoryCache(Uri uri) {
        String prefix = uri.toString() + "#";
        for (String key : bitmapCache.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public DataSource<Boolean> isInDiskCache(Uri uri) {
        SimpleDataSource<Boolean> dataSource = SimpleDataSource.create();
        dataSource.setResult(mainFileCache.hasKey(cacheKey(ImageRequest.fromUri(uri))));
        return dataSource;
    }

    public void evictFromMemoryCache(Uri uri) {
        String prefix = uri.toString() + "#";
        for (String key : bitmapCache.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                bitmapCache.remove(key);
            }
        }
    }

    public void evictFromDiskCache(Uri uri) {
        mainFileCache.remove(cacheKey(ImageRequest.fromUri(uri)));
    }

    public void evictFromCache(Uri uri) {
        evictFromMemoryCache(uri);
        evictFromDiskCache(uri);
    }

    public void clearDiskCaches() {
        mainFileCache.clearAll();
    }

    private static String bitmapKey(ImageRequest request) {
        ResizeOptions resize = request.getResizeOptions();
        return request.getSourceUri() + "#" + (resize == null ? "" : resize.width + "x" + resize.height);
    }

    private static CacheKey cacheKey(ImageRequest request) {
        return DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
    }

    private byte[] encodedBytes(ImageRequest request) throws IOException {
        Uri uri = request.getSourceUri();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            CacheKey key = cacheKey(request);
            BinaryResource resource = mainFileCache.getResource(key);
            if (resource != null) {
                return readAll(new FileInputStream(((FileBinaryResource) resource).getFile()));
            }
            if (request.getLowestPermittedRequestLevel() != ImageRequest.RequestLevel.FULL_FETCH) {
                throw new IOException("not in the disk cache: " + uri);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                byte[] data = readAll(connection.getInputStream());
                mainFileCache.insert(key, data);
                return data;
            } finally {
                connection.disconnect();
            }
        }
        return readAll(open(uri));
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(new File(uri.getPath()));
        }
        if ("res".equals(scheme)) {
            List<String> segments = uri.getPathSegments();
            return context.getResources().openRawResource(Integer.parseInt(segments.get(segments.size() - 1)));
        }
        if ("asset".equals(scheme)) {
            return context.getAssets().open(uri.getPath().substring(1));
        }
        if ("content".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return in;
        }
        throw new IOException("unsupported uri: " + uri);
    }

    private Bitmap decode(byte[] data, ResizeOptions resize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (resize != null && downsampleEnabled) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= resize.width
                    && options.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image");
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static final class ByteArrayBuffer implements PooledByteBuffer {
        private byte[] data;

        ByteArrayBuffer(byte[] data) {
            this.data = data;
        }

        @Override
        public synchronized int size() {
            return data.length;
        }

        @Override
        public synchronized int read(int offset, byte[] buffer, int bufferOffset, int length) {
            int count = Math.min(length, data.length - offset);
            System.arraycopy(data, offset, buffer, bufferOffset, count);
            return count;
        }

        @Override
        public synchronized void close() {
            data = new byte[0];
        }
    }
}
