/*
 * Loads thumbnails on a few background tasks. enqueue drops requests that are already cached,
 * queued or loading, adds a Request2 and starts a LoadTask while fewer than maxThreads exist. Each
 * LoadTask drains the shared queue through pollRequest and gets a bitmap from loadBitmapToFile,
 * which reuses or writes a scaled JPEG copy under the thumbnail directory. Each hit goes to the
 * Listener. The in-memory map is filled only through cacheBitmap, so callers decide what stays
 * cached.
 */
package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.support2.DocumentUtils;
import app.support2.KeyLock;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 将Bitmap加载直接放到 file 缓存中的
 * <p>
 * <p class="note">{@link BitmapLoader#loadBitmapToFile(BitmapLoader, String)}是从后台线程来执行的</p>
 */
public class BitmapLoader extends KeyLock<String> {
    /**
     * url is the key for the cache, the queue check and the loading set; path is the file or
     * content URI that gets decoded; priority goes back to the listener unchanged.
     */
    public class Request2 {
        public String url;  //要加载的url
        public String path;
        public int priority; //优先级

        Request2(String url, String path, int priority) {
            this.url = url;
            this.path = path;
            this.priority = priority;
        }
    }

    /**
     * onProgressUpdate passes the request's url as the first argument, not its file path.
     */
    public interface Listener {
        void onBitmapLoaded(String path, Bitmap bitmap, int priority);
    }

    private String cacheDir;
    private Map<String, Bitmap> bitmapCache;
    private List<Request2> requestQueue;
    private HashSet<String> loadingUrls;
    private int maxThreads;
    private BitmapLoader.Listener listener;
    /**
     * Raised in the LoadTask constructor and lowered when pollRequest finds no request or a
     * cancelled task stops.
     */
    private int runningTasks;
    /**
     * targetWidth times targetHeight, 100 x 100 = 10000 by default, is the pixel budget passed to
     * loadScaledBitmap.
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * Reuses a cached copy if it holds data, else decodes a scaled bitmap and writes it; the work
     * sits between parse(path) and release(path) from KeyLock and returns the bitmap or null.
     */
    static Bitmap loadBitmapToFile(BitmapLoader bitmapLoader, String path) {

        bitmapLoader.parse(path);
        String outputFile = "";
        if (!bitmapLoader.cacheDir.equals("")) {
            // The extension is the text after the last dot if it is one to three characters long,
            // else jpg: 001.png keeps png, cover.jpeg becomes jpg.
            String fileExt = "jpg";
            int pos = path.lastIndexOf('.');
            if (pos != -1 && pos != (path.length() - 1)) {
                String tmp = path.substring(pos + 1);
                if (tmp.length() <= 3) {
                    fileExt = tmp;
                }
            }

            // Content URIs have no parent folder, so their copy gets no subfolder inside cacheDir.
            if (DocumentUtils.isContentUri(path)) {
                File file = new File(bitmapLoader.cacheDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                File file = new File(path);
                file = file.getParentFile();
                if (file != null && file.exists() && file.isDirectory()) {
                    // Copies are grouped by the parent folder's name: /sd/book1/001.png with
                    // cacheDir /thumbs uses /thumbs/book1.
                    String subdir = "/";
                    subdir = new StringBuilder(subdir).append(file.getName()).toString();

                    StringBuilder sb = new StringBuilder();
                    sb.append(bitmapLoader.cacheDir).append(subdir);

                    file = new File(sb.toString());
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    outputFile = subdir + "/";
                }
            }

            // The md5 of the full source path names the file, so equal file names from different
            // folders stay apart, e.g. /thumbs/book1/<md5>.png.
            outputFile = String.format("%s%s.%s", bitmapLoader.cacheDir + outputFile, BukaUtils.md5(path), fileExt);
        }

        File outFile = new File(outputFile);
        Bitmap bitmap = null;
        FileOutputStream out = null;

        try {
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            // A just-created empty file, or one of 50 bytes or less, counts as not filled and is
            // regenerated; larger files are decoded as they are.
            if (outFile.exists() && outFile.length() > 50) {
                bitmap = BitmapFactory.decodeFile(outputFile);
            } else {
                bitmap = BukaUtils.loadScaledBitmap(path, bitmapLoader.targetWidth * bitmapLoader.targetHeight).bitmap;
                out = new FileOutputStream(outFile);
                if (bitmap != null) {
                    // Written as JPEG at quality 100 whatever extension the name kept.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Also reached after the caught I/O errors, pairing with parse(path) at the top.
        bitmapLoader.release(path);

        return bitmap;
    }

    public BitmapLoader() {
        /**存放加载的bitmap*/
        this.bitmapCache = new HashMap<String, Bitmap>();
        this.cacheDir = PathConfig.getThumbDir();
        this.requestQueue = new LinkedList<Request2>();
        this.loadingUrls = new HashSet<String>();
        this.maxThreads = 3;
        this.listener = null;
        this.runningTasks = 0;
        this.targetWidth = 100;
        this.targetHeight = 100;
    }

    /**
     * The entry is removed before recycling, so getCachedBitmap no longer returns the recycled
     * bitmap.
     */
    public synchronized void recycleBitmap(String url) {
        if (this.bitmapCache == null) {
            return;
        }

        Bitmap bmp = this.bitmapCache.get(url);
        bitmapCache.remove(url);
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public synchronized boolean markLoading(String url) {
        if (this.loadingUrls != null) {
            return this.loadingUrls.add(url);
        }

        return false;
    }

    /**
     * Returns without queuing for a null or empty path, or for a url that is cached, already
     * queued or marked loading; e.g. a second call for a url still in the queue adds nothing.
     */
    public void enqueue(String url, String path, int priority) {
        synchronized (this) {
            if (requestQueue == null || path == null || path.equals("")) {
                return;
            }

            //检测地址是否已经被缓存
            if (isCached(url)) {
                return;
            }

            //检测地址是否已经在队列中
            boolean inQueue = false;
            synchronized (this) {
                if (this.requestQueue != null) {
                    for (Request2 request : this.requestQueue) {
                        if (request.url.equals(url)) {
                            inQueue = true;
                            break;
                        }
                    }
                }
            }

            if (inQueue) {
                return;
            }

            //检测地址是否正在被加载
            boolean loading = false;
            synchronized (this) {
                if (loadingUrls != null) {
                    loading = loadingUrls.contains(url);
                }
            }

            if (loading) {
                return;
            }

            //把加载任务加到队列中
            requestQueue.add(new Request2(url, path, priority));

            //如果正在运行的任务次数，小于最大允许的任务次数，执行一次任务
            int tasks;
            synchronized (this) {
                tasks = runningTasks;
            }
            // Otherwise the request waits until a running task polls it.
            if (tasks < maxThreads) {
                new LoadTask().executeOnThreadPool(new Void[0]);
            }
        }
    }

    /**
     * Keeps the first bitmap stored for a url; later calls with that url do not replace it.
     */
    public synchronized void cacheBitmap(String url, Bitmap bitmap) {
        if (this.bitmapCache == null) {
            return;
        }

        if (!isCached(url)) {
            this.bitmapCache.put(url, bitmap);
        }
    }

    synchronized void notifyLoaded(LoadResult loadResult) {
        if (this.listener != null) {
            this.listener.onBitmapLoaded(loadResult.url, loadResult.bitmap, loadResult.priority);
        }
    }

    /**
     * Affects only queued requests, not loads already running; an empty array clears the queue,
     * and e.g. queue [a, b, c] with urls [b] leaves [b].
     */
    public void cancelRequests(String[] urls) {
        synchronized (this) {
            if (this.requestQueue == null) {
                return;
            }

            if (urls.length == 0) {
                synchronized (this) {
                    if (this.requestQueue != null) {
                        this.requestQueue.clear();
                    }
                }
            } else {
                //只保留列表中的请求，其余的从队列中移除
                Iterator<Request2> iterator = this.requestQueue.iterator();

                while (iterator.hasNext()) {
                    Request2 request = iterator.next();
                    boolean inList = false;
                    String[] urlArray = urls;
                    int count = urls.length;

                    for (int index = 0; index < count; ++index) {
                        String url = urlArray[index];
                        if (request.url.equals(url)) {
                            inList = true;
                            break;
                        }
                    }

                    if (!inList) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public synchronized Bitmap getCachedBitmap(String url) {
        return this.bitmapCache == null ? null : this.bitmapCache.get(url);
    }

    public synchronized int getCacheSize() {
        return this.bitmapCache == null ? 0 : this.bitmapCache.size();
    }

    public synchronized boolean isCached(String url) {
        return this.bitmapCache == null ? false : this.bitmapCache.containsKey(url);
    }

    /**
     * maxBatch replaces the default 3 as the limit enqueue checks; running tasks are not stopped.
     */
    public boolean setConfig(int maxBatch, BitmapLoader.Listener listener) {
        this.maxThreads = maxBatch;
        this.listener = listener;
        return true;
    }

    /**
     * Takes the oldest request first; priority does not change the order.
     */
    synchronized Request2 pollRequest() {
        synchronized (this) {
            if (this.requestQueue != null && this.requestQueue.size() > 0) {
                return this.requestQueue.remove(0);
            }
            // the task ends here, under the lock that enqueue holds while it counts the tasks
            --this.runningTasks;
            return null;
        }
    }

    public synchronized boolean unmarkLoading(String url) {
        if (this.loadingUrls != null) {
            return this.loadingUrls.remove(url);
        }

        return false;
    }

    synchronized void onTaskStarted() {
        ++this.runningTasks;
    }

    /**
     * Called only when a cancelled task stops after taking a request, the one case where
     * pollRequest has not already lowered the count.
     */
    synchronized void onTaskFinished() {
        --this.runningTasks;
    }

    /**
     * Afterwards the null queue and cache make enqueue and cacheBitmap return early and the
     * getters report nothing, and a running task's next pollRequest returns null so it ends; the
     * loading set is left as is.
     */
    public void release() {
        this.listener = null;
        synchronized (this) {
            if (this.requestQueue != null) {
                this.requestQueue.clear();
            }
        }
        if (this.bitmapCache != null) {
            this.bitmapCache.clear();
        }

        this.bitmapCache = null;
        this.requestQueue = null;
    }

    class LoadTask extends ThreadPoolTask<Void, LoadResult, Void> {

        /**
         * Counts the task on the creating thread before it runs, so the next enqueue already sees
         * it.
         */
        public LoadTask() {
            BitmapLoader.this.onTaskStarted();
        }

        @Override
        protected Void doInBackground(Void... params) {
            do {
                Request2 request = BitmapLoader.this.pollRequest();
                if (request == null) {
                    break;
                }

                // A request taken by a cancelled task is neither loaded nor put back.
                if (this.isCancelled()) {
                    BitmapLoader.this.onTaskFinished();
                    break;
                }

                // The url is unmarked when a bitmap is published, or at once when the load fails.
                BitmapLoader.this.markLoading(request.url);

                Bitmap bitmap = BitmapLoader.loadBitmapToFile(BitmapLoader.this, request.path);
                if (bitmap != null) {
                    this.publishProgress(new LoadResult(request.url, bitmap, request.priority));
                } else {
                    BitmapLoader.this.unmarkLoading(request.url);
                }
            } while (true);

            return null;
        }

        @Override
        protected void onProgressUpdate(LoadResult... result) {
            // Unmarking before the listener runs means a listener that enqueues the same url is
            // not turned away as loading.
            BitmapLoader.this.unmarkLoading(result[0].url);
            BitmapLoader.this.notifyLoaded(result[0]);
        }
    }
}
