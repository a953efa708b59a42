package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import app.support2.FileUtil;

/**
 * Fetches a user's avatar into a file and hands the bitmap to the listener on the UI thread,
 * with the id the listener was set with.
 */
public class AvatarLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int listenerId;

    private PictureLoader.BitmapListener listener;

    public void setListener(int id, PictureLoader.BitmapListener listener) {
        this.listenerId = id;
        this.listener = listener;
    }

    /**
     * Reads the file at path when it is there, unless refresh asks for a new download from url.
     */
    public void load(String key, final String url, final String path, final boolean refresh) {
        new Thread() {
            @Override
            public void run() {
                if (refresh || !new File(path).exists()) {
                    FileUtil.downloadFileWithoutListener(url, path, false, null);
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBitmapLoaded(listenerId, bitmap);
                        }
                    }
                });
            }
        }.start();
    }
}
