/*
 * Builds QR bitmaps on a small pool of worker tasks and hands each result to a callback. enqueue
 * drops a key that is already cached, pending or in flight, appends a LoadRequest to pendingTasks,
 * and starts a LoadTask while fewer than maxThreads are running. Each LoadTask drains pendingTasks
 * oldest first, moving each request into loadingTasks while its bitmap is built, then publishes
 * it. deliverBitmap removes the request from loadingTasks and passes the key and bitmap on. The
 * cache only fills through cacheBitmap, and enqueue reads it to skip keys.
 */
package cn.elvetro.manga.logic;

import android.graphics.Bitmap;

import cn.elvetro.manga.download.activity.ActivityUserTicketDetail;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageLoader
{
    /**
     * Pairs a request with its generated bitmap, which is null when generation threw, so one
     * publishProgress call carries both.
     */
    public class LoadResult
    {

        LoadRequest task;
        Bitmap bitmap;
    }

    class LoadTask extends ThreadPoolTask
    {

        /**
         * Loops until the queue is empty. The poll and the onTaskFinished decrement happen under
         * the pendingTasks lock, which enqueue also holds while it adds and checks
         * getRunningCount. If the worker polls first and finds nothing, enqueue then sees the
         * lowered count and starts a new task. If enqueue adds first, the running worker picks the
         * request up on its next poll.
         */
        protected Object doInBackground(Object params[])
        {
            do
            {
                LoadRequest task;
                synchronized (pendingTasks)
                {
                    task = pollTask();
                    if (task == null)
                        onTaskFinished();
                }
                Bitmap b = null;
                if (task == null)
                    break;
                try
                {
                    // Any exception gives a null bitmap that is still published, so the request
                    // leaves loadingTasks either way.
                    b = BukaUtils.createQrCode(task.path, task.width, task.height);
                }
                catch (Exception e)
                {
                    b = null;
                }
                LoadResult lr = new LoadResult();
                lr.task = task;
                lr.bitmap = b;
                // Exactly one result goes out per publish, which is why onProgressUpdate reads
                // only args[0].
                publishProgress(new LoadResult[] {
                    lr
                });
            } while (true);
            return null;
        }

        protected void onPostExecute(Object obj)
        {
            super.onPostExecute((Void)obj);
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            // Counts this task as running before its background loop starts, pairing with the
            // decrement in doInBackground.
            onTaskStarted();
        }

        protected void onProgressUpdate(Object values[])
        {
            LoadResult args[] = (LoadResult[])values;
            super.onProgressUpdate(args);
            ImageLoader.deliverBitmap(ImageLoader.this, args[0].task, args[0].bitmap);
        }

        LoadTask()
        {
        }
    }

    public static class LoadRequest
    {

        public String key;
        public String path;
        public int width;
        public int height;

        public LoadRequest()
        {
        }
    }


    public ImageLoader()
    {
        cache = new HashMap();
        pendingTasks = new ArrayList();
        loadingTasks = new ArrayList();
        maxThreads = 3;
        runningCount = 0;
    }

    /**
     * Removes the request before calling back, so enqueue accepts the same key again afterwards.
     * The bitmap is not cached here; a caller that wants later enqueues skipped must call
     * cacheBitmap. With no callback the result is dropped, and any callback set must be an
     * ActivityUserTicketDetail because of the cast.
     */
    static void deliverBitmap(ImageLoader loader, LoadRequest request, Bitmap bitmap)
    {
        synchronized (loader.loadingTasks)
        {
            loader.loadingTasks.remove(request);
        }
        if(loader.callback != null)
        {
            String key = request.key;
            ((ActivityUserTicketDetail)loader.callback).showQrcode(key, bitmap);
        }
    }

    /**
     * The first bitmap stored for a key wins; later calls with the same key leave it unchanged.
     */
    public void cacheBitmap(String key, Bitmap bitmap)
    {
        synchronized (cache)
        {
            boolean bExists = cache.containsKey(key);
            if (!bExists)
                cache.put(key, bitmap);
        }
    }

    public void clearCache()
    {
        synchronized (cache)
        {
            cache.clear();
        }
    }

    public Bitmap getCached(String key)
    {
        synchronized (cache)
        {
            return cache.get(key);
        }
    }

    public synchronized int getRunningCount()
    {
        return runningCount;
    }

    /**
     * maxThreads is only read in enqueue when deciding to start a task (3 until set here). Running
     * tasks are not stopped if it is lowered.
     */
    public void configure(int maxThreads, LoadCallback callback)
    {
        this.maxThreads = maxThreads;
        this.callback = callback;
    }

    /**
     * Takes the oldest request and records it as loading. When called from doInBackground, the
     * outer pendingTasks lock keeps the move between the two lists atomic with respect to enqueue.
     */
    public LoadRequest pollTask()
    {
        LoadRequest lrTask = null;
        synchronized (pendingTasks)
        {
            int count = pendingTasks.size();
            if (count > 0)
            {
                LoadRequest task = pendingTasks.get(0);
                lrTask = task;
                pendingTasks.remove(0);
            }
        }
        if (lrTask != null)
            synchronized (loadingTasks)
            {
                loadingTasks.add(lrTask);
            }
        return lrTask;
    }

    public synchronized void onTaskFinished()
    {
        runningCount--;
    }

    public synchronized void onTaskStarted()
    {
        runningCount++;
    }

    /**
     * Locks are taken in the order pendingTasks, cache, loadingTasks. size becomes the request
     * width and errorCorrectLevel its height, and these are the second and third arguments to
     * createQrCode.
     */
    public void enqueue(String identifier, String path, int size, int errorCorrectLevel)
    {
        synchronized (pendingTasks)
        {
            // skip keys that are already cached, queued or being loaded
            boolean foundExistTask = false;
            synchronized (cache)
            {
                foundExistTask = cache.containsKey(identifier);
            }
            if(!foundExistTask)
            {
                synchronized (pendingTasks)
                {
                    Iterator it = pendingTasks.iterator();
                    do
                    {
                        if(!it.hasNext())
                            break;
                        LoadRequest task = (LoadRequest)it.next();
                        String key = task.key;
                        if(key.equals(identifier))
                        {
                            foundExistTask = true;
                            break;
                        }
                    } while(true);
                }
                if(!foundExistTask)
                {
                    synchronized (loadingTasks)
                    {
                        Iterator iter = loadingTasks.iterator();
                        do
                        {
                            if(!iter.hasNext())
                                break;
                            LoadRequest task = (LoadRequest)iter.next();
                            if(task.key.equals(identifier))
                            {
                                foundExistTask = true;
                                break;
                            }
                        } while(true);
                    }
                    if(!foundExistTask)
                    {
                        LoadRequest task = new LoadRequest();

                        task.key = identifier;
                        task.path = path;
                        task.width = size;
                        task.height = errorCorrectLevel;
                        pendingTasks.add(task);
                        // Example: with maxThreads 3 and three tasks running, the request is only
                        // queued, and one of the running loops takes it when it next polls.
                        if(getRunningCount() < maxThreads)
                            (new LoadTask()).executeOnThreadPool(new Void[0]);
                    }
                }
            }
        }
    }

    private Map<String, Bitmap> cache;
    private List<LoadRequest> pendingTasks;
    private List<LoadRequest> loadingTasks;
    private LoadCallback callback;
    private int maxThreads;
    private int runningCount;

    public interface LoadCallback
    {

    }
}
