// Stand-in for Fresco (com.facebook.fresco, AARs): the pipeline's settings: the main disk cache and whether large images are decoded down.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;

public class ImagePipelineConfig {
    final Context context;
    final DiskCacheConfig mainDiskCacheConfig;
    final boolean downsampleEnabled;

    private ImagePipelineConfig(Builder builder) {
        context = builder.context;
        mainDiskCacheConfig = builder.mainDiskCacheConfig != null ? builder.mainDiskCacheConfig
                : DiskCacheConfig.newBuilder(builder.context).build();
        downsampleEnabled = builder.downsampleEnabled;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        final Context context;
        DiskCacheConfig mainDiskCacheConfig;
        boolean downsampleEnabled;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDownsampleEnabled(boolean downsampleEnabled) {
            this.downsampleEnabled = downsampleEnabled;
            return this;
        }

        public Builder setMainDiskCacheConfig(DiskCacheConfig config) {
            mainDiskCacheConfig = config;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
