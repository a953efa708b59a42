package cn.elvetro.manga.service;

import app.support2.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads apk files, one thread per url. The file is written to path + ".tmp" and renamed
 * when complete (FileUtil's result codes); registered listeners and the task's own callback hear
 * of start, progress and the result.
 */
public class AppDownloadService implements ServiceModule {
    private final Set<DownloadListener2> listeners = new HashSet<DownloadListener2>();
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    public void addListener(DownloadListener2 listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * A url already downloading is not started twice. With resume, the bytes of an earlier
     * partial download are kept.
     */
    public void download(String url, String path, boolean resume, DownloadListener2 callback) {
        synchronized (tasks) {
            if (tasks.containsKey(url)) {
                return;
            }
            DownloadTask task = new DownloadTask(url, path, resume, callback);
            tasks.put(url, task);
            task.start();
        }
    }

    public boolean isDownloading(String url, String path) {
        synchronized (tasks) {
            return tasks.containsKey(url);
        }
    }

    public boolean hasRunningTasks() {
        synchronized (tasks) {
            return !tasks.isEmpty();
        }
    }

    // bytes on disk so far: the running task's count, else the partial file's length
    public int getDownloadedSize(String url, String path) {
        synchronized (tasks) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                return task.offset + task.downloaded;
            }
        }
        return FileUtil.getFileLength(new File(path + ".tmp"));
    }

    public void stopAll() {
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                task.cancelled = true;
            }
        }
    }

    public void shutdown() {
        stopAll();
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private DownloadListener2[] currentListeners(DownloadListener2 callback) {
        synchronized (listeners) {
            Set<DownloadListener2> all = new HashSet<DownloadListener2>(listeners);
            if (callback != null) {
                all.add(callback);
            }
            return all.toArray(new DownloadListener2[0]);
        }
    }

    private class DownloadTask extends Thread implements FileUtil.DownloadSession {
        final String url;
        final String path;
        final boolean resume;
        final DownloadListener2 callback;
        volatile boolean cancelled = false;
        volatile int offset = 0;
        volatile int downloaded = 0;
        int total = 0;

        DownloadTask(String url, String path, boolean resume, DownloadListener2 callback) {
            this.url = url;
            this.path = path;
            this.resume = resume;
            this.callback = callback;
        }

        @Override
        public void run() {
            int result;
            if (resume) {
                result = FileUtil.downloadFileResumable(url, path, 0, false, this, null);
            } else {
                result = FileUtil.downloadFile(url, path, false, this, null);
            }
            synchronized (tasks) {
                tasks.remove(url);
            }
            for (DownloadListener2 listener : currentListeners(callback)) {
                listener.onDownloadFinished(url, result);
            }
        }

        @Override
        public boolean onStart(int totalBytes, int startOffset, String urlAddress) {
            offset = startOffset;
            total = totalBytes < 0 ? 0 : totalBytes + startOffset;
            for (DownloadListener2 listener : currentListeners(callback)) {
                listener.onDownloadStarted(url);
            }
            return !cancelled;
        }

        @Override
        public boolean onProgress(int downloadedBytes, String urlAddress) {
            downloaded = downloadedBytes;
            boolean keepGoing = !cancelled;
            for (DownloadListener2 listener : currentListeners(callback)) {
                if (!listener.onDownloadProgress(url, offset + downloadedBytes, total)) {
                    keepGoing = false;
                }
            }
            return keepGoing;
        }

        @Override
        public void onFinish(long durationMillis, int resultCode, String message, String urlAddress) {
        }
    }
}
