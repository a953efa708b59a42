package cn.elvetro.manga.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Removes downloaded app packages older than five days from the apps folder, a minute after the
 * last screen that may still install one has gone.
 */
public class CacheCleaner {
    private static final long DELAY = 60 * 1000L;
    private static final long MAX_AGE = 5 * 24 * 3600 * 1000L;

    private static CacheCleaner instance = new CacheCleaner();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable cleanTask = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    clean();
                }
            }.start();
        }
    };

    public static CacheCleaner getInstance() {
        return instance;
    }

    public void scheduleCleanup(Context context) {
        handler.removeCallbacks(cleanTask);
        handler.postDelayed(cleanTask, DELAY);
    }

    public void cancelCleanup() {
        handler.removeCallbacks(cleanTask);
    }

    private void clean() {
        File[] files = new File(PathConfig.getAppsDir()).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".apk") && now - file.lastModified() > MAX_AGE) {
                file.delete();
            }
        }
    }
}
