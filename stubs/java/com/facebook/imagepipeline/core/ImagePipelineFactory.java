// Stand-in for Fresco (com.facebook.fresco, AARs): holds the one pipeline and its disk cache, made by Fresco.initialize.
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.FileCache;

public class ImagePipelineFactory {
    private static ImagePipelineFactory instance;

    private final ImagePipeline imagePipeline;
    private final FileCache mainFileCache;

    private ImagePipelineFactory(ImagePipelineConfig config) {
        mainFileCache = new FileCache(config.mainDiskCacheConfig);
        imagePipeline = new ImagePipeline(config, mainFileCache);
    }

    public static synchronized void initialize(ImagePipelineConfig config) {
        instance = new ImagePipelineFactory(config);
    }

    public static synchronized ImagePipelineFactory getInstance() {
        if (instance == null) {
            throw new NullPointerException("ImagePipelineFactory was not initialized!");
        }
        return instance;
    }

    public ImagePipeline getImagePipeline() {
        return imagePipeline;
    }

    public FileCache getMainFileCache() {
        return mainFileCache;
    }
}
