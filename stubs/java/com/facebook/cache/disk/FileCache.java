// Stand-in for Fresco (com.facebook.fresco, AARs): the disk cache of encoded images: one file per key, trimmed oldest first to its maximum size.
package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {
    private final File directory;
    private final long maxSize;

    public FileCache(DiskCacheConfig config) {
        directory = config.getDirectory();
        maxSize = config.getMaxCacheSize();
    }

    public BinaryResource getResource(CacheKey key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return new FileBinaryResource(file);
    }

    public boolean hasKey(CacheKey key) {
        return fileFor(key).exists();
    }

    public BinaryResource insert(CacheKey key, byte[] data) throws IOException {
        directory.mkdirs();
        File file = fileFor(key);
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        trim();
        return new FileBinaryResource(file);
    }

    public boolean remove(CacheKey key) {
        return fileFor(key).delete();
    }

    public void clearAll() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileFor(CacheKey key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getUriString().getBytes("UTF-8"));
            return new File(directory, String.format("%040x", new BigInteger(1, digest)) + ".cnt");
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (size <= maxSize) {
                break;
            }
            size -= file.length();
            file.delete();
        }
    }
}
