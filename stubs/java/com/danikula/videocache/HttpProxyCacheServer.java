// Stand-in for AndroidVideoCache (com.danikula:videocache, not on a reachable registry), in plain
// form with no local proxy: getProxyUrl returns the URI of the fully cached file when there is one,
// else the original URL while the file is fetched in the background (HttpURLConnection, so the
// JVM's proxy settings apply); registered listeners hear the fetch progress. The cache directory is
// trimmed, oldest files first, to the maximum size.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final long DEFAULT_MAX_SIZE = 512 * 1024 * 1024;

    private final File cacheRoot;
    private final long maxCacheSize;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> fetching = new HashSet<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public HttpProxyCacheServer(Context context) {
        this(new File(context.getCacheDir(), "video-cache"), DEFAULT_MAX_SIZE);
    }

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
        cacheRoot.mkdirs();
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            notifyListeners(file, url, 100);
            return Uri.fromFile(file).toString();
        }
        if (url.startsWith("http")) {
            fetch(url, file);
        }
        return url;
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            list.add(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(cacheListener);
            }
        }
    }

    public void shutdown() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(cacheRoot, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fetch(final String url, final File file) {
        synchronized (fetching) {
            if (!fetching.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File partial = new File(file.getPath() + ".download");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    long total = connection.getContentLengthLong();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent && percent < 100) {
                                lastPercent = percent;
                                notifyListeners(partial, url, percent);
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (partial.renameTo(file)) {
                        notifyListeners(file, url, 100);
                        trim();
                    }
                } catch (IOException e) {
                    partial.delete();
                } finally {
                    synchronized (fetching) {
                        fetching.remove(url);
                    }
                }
            }
        });
    }

    private void notifyListeners(File file, String url, int percent) {
        List<CacheListener> list;
        synchronized (listeners) {
            List<CacheListener> registered = listeners.get(url);
            list = registered == null ? new ArrayList<CacheListener>() : new ArrayList<>(registered);
        }
        for (CacheListener cacheListener : list) {
            cacheListener.onCacheAvailable(file, url, percent);
        }
    }

    private void trim() {
        File[] files = cacheRoot.listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File f) {
                return !f.getName().endsWith(".download");
            }
        });
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            size -= f.length();
            f.delete();
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private long maxCacheSize = DEFAULT_MAX_SIZE;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, maxCacheSize);
        }
    }
}
