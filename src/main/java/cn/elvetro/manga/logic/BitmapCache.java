package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support2.FileUtil;

/**
 * Bitmaps of a list's items, by item key (an id, a position or a ticket id). load fetches a
 * picture by url with up to the init number of threads, visible keys (setPriorityIds) first, and
 * hands it to the callback on the UI thread; the owner keeps it with put and drops the far ones
 * with remove.
 */
public class BitmapCache {
    private final Map<Object, Bitmap> bitmaps = new HashMap<Object, Bitmap>();

    private final LinkedHashMap<Integer, String> pending = new LinkedHashMap<Integer, String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ExecutorService executor;

    private BitmapCallback callback;

    private BitmapListener listener;

    private ImageLoadListener imageListener;

    private int[] priorityIds = new int[0];

    public void init(int threads, BitmapCallback callback) {
        this.callback = callback;
        executor = Executors.newFixedThreadPool(threads);
    }

    public void init(int threads, BitmapListener listener) {
        this.listener = listener;
        executor = Executors.newFixedThreadPool(threads);
    }

    public void init(int threads, ImageLoadListener listener) {
        this.imageListener = listener;
        executor = Executors.newFixedThreadPool(threads);
    }

    public synchronized void load(int key, String url) {
        if (bitmaps.containsKey(key) || pending.containsKey(key)) {
            return;
        }
        pending.put(key, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
    }

    public void requestBitmap(int key, String url) {
        load(key, url);
    }

    public synchronized void setPriorityIds(int[] ids) {
        priorityIds = ids;
    }

    private void loadNext() {
        int key;
        String url;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            Integer next = null;
            for (int id : priorityIds) {
                if (pending.containsKey(id)) {
                    next = id;
                    break;
                }
            }
            if (next == null) {
                Iterator<Integer> it = pending.keySet().iterator();
                next = it.next();
            }
            key = next;
            url = pending.remove(next);
        }
        final Bitmap bitmap = decode(url);
        if (bitmap == null) {
            return;
        }
        final int loadedKey = key;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBitmapLoaded(loadedKey, bitmap);
                }
                if (listener != null) {
                    listener.onQRCodeReady(String.valueOf(loadedKey), bitmap);
                }
                if (imageListener != null) {
                    imageListener.onImageLoaded(loadedKey, bitmap);
                }
            }
        });
    }

    private static Bitmap decode(String url) {
        InputStream ins = url.startsWith("http") ? FileUtil.openUrlStream(url) : FileUtil.openFileStream(url);
        if (ins == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(ins);
        try {
            ins.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    public synchronized void put(int key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public synchronized Bitmap getBitmap(int key) {
        return bitmaps.get(key);
    }

    public void putBitmap(int key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public synchronized void remove(int key) {
        bitmaps.remove(key);
    }

    public synchronized void remove(String key) {
        bitmaps.remove(key);
    }

    public void removeBitmap(int key) {
        remove(key);
    }

    public synchronized int size() {
        return bitmaps.size();
    }

    public int getCount() {
        return size();
    }

    /**
     * Drops the loads that have not started.
     */
    public synchronized void clearQueue() {
        pending.clear();
    }

    /**
     * Stops the loading and forgets the bitmaps.
     */
    public synchronized void release() {
        pending.clear();
        bitmaps.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        callback = null;
        listener = null;
        imageListener = null;
    }
}
