// Stand-in for Fresco (com.facebook.fresco, AARs): where the disk cache lives and how large it may grow.
package com.facebook.cache.disk;

import android.content.Context;

import java.io.File;

public class DiskCacheConfig {
    final File directory;
    final long maxCacheSize;

    private DiskCacheConfig(Builder builder) {
        directory = new File(builder.baseDirectoryPath, builder.baseDirectoryName);
        maxCacheSize = builder.maxCacheSize;
    }

    public File getDirectory() {
        return directory;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        File baseDirectoryPath;
        String baseDirectoryName = "image_cache";
        long maxCacheSize = 40 * 1024 * 1024;

        private Builder(Context context) {
            baseDirectoryPath = context.getApplicationContext().getCacheDir();
        }

        public Builder setBaseDirectoryPath(File path) {
            baseDirectoryPath = path;
            return this;
        }

        public Builder setBaseDirectoryName(String name) {
            baseDirectoryName = name;
            return this;
        }

        public Builder setMaxCacheSize(long size) {
            maxCacheSize = size;
            return this;
        }

        public DiskCacheConfig build() {
            return new DiskCacheConfig(this);
        }
    }
}
