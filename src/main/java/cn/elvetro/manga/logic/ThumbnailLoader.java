package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small thumbnails of local picture files, made on worker threads (visible keys first) and handed
 * to the listener on the UI thread with the key and list position they were asked for; the owner
 * keeps them with putCached.
 */
public class ThumbnailLoader {
    public interface ThumbnailListener {
        void onThumbnailLoaded(String key, Bitmap bitmap, int position);
    }

    /** Longest side of a thumbnail, in pixels. */
    private static final int THUMB_SIZE = 160;

    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    private final LinkedHashMap<String, Object[]> pending = new LinkedHashMap<String, Object[]>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ExecutorService executor;

    private ThumbnailListener listener;

    private String[] visibleKeys = new String[0];

    public void start(int threads, ThumbnailListener listener) {
        this.listener = listener;
        executor = Executors.newFixedThreadPool(threads);
    }

    public synchronized void setVisibleKeys(String[] keys) {
        visibleKeys = keys;
    }

    public synchronized void request(String key, String path, int position) {
        if (cache.containsKey(key) || pending.containsKey(key)) {
            return;
        }
        pending.put(key, new Object[]{path, position});
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
    }

    private void loadNext() {
        String key = null;
        Object[] job;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            for (String k : visibleKeys) {
                if (pending.containsKey(k)) {
                    key = k;
                    break;
                }
            }
            if (key == null) {
                Iterator<String> it = pending.keySet().iterator();
                key = it.next();
            }
            job = pending.remove(key);
        }
        final Bitmap bitmap = decode((String) job[0]);
        if (bitmap == null) {
            return;
        }
        final String loadedKey = key;
        final int position = (Integer) job[1];
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThumbnailLoaded(loadedKey, bitmap, position);
                }
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public synchronized Bitmap getCached(String key) {
        return cache.get(key);
    }

    public synchronized void putCached(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public synchronized void removeCached(String key) {
        cache.remove(key);
    }

    public synchronized int getCachedCount() {
        return cache.size();
    }

    public synchronized void release() {
        pending.clear();
        cache.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        listener = null;
    }
}
