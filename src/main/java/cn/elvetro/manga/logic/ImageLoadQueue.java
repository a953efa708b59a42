package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import app.support2.FileUtil;

/**
 * Fetches pictures into files one after the other and hands each bitmap, with its tag and url,
 * to the listener on the UI thread.
 */
public class ImageLoadQueue {
    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(String tag, String url, Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Object lock = new Object();

    private OnBitmapLoadedListener listener;

    public void setLoadListener(int id, OnBitmapLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the file at path when it is there, unless refresh asks for a new download from url.
     */
    public void enqueue(final String tag, final String url, final String path, final boolean refresh) {
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap;
                synchronized (lock) {
                    if (refresh || !new File(path).exists()) {
                        FileUtil.downloadFileWithoutListener(url, path, false, null);
                    }
                    bitmap = BitmapFactory.decodeFile(path);
                }
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBitmapLoaded(tag, url, bitmap);
                        }
                    }
                });
            }
        }.start();
    }
}
