package cn.elvetro.manga.logic;

/**
 * The covers of a manga list: a BitmapCache started with a number of threads and stopped with
 * the list.
 */
public class CoverLoader extends BitmapCache {
    public void start(int threads, BitmapCallback callback) {
        init(threads, callback);
    }

    public void request(int key, String url) {
        load(key, url);
    }

    public void cancelAll() {
        clearQueue();
    }

    public void stop() {
        release();
    }

    public void shutdown() {
        release();
    }
}
