// Stand-in for Fresco (com.facebook.fresco, AARs): what to load, from where, and how far down the caches a request may go.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
    public enum RequestLevel {
        FULL_FETCH, DISK_CACHE, ENCODED_MEMORY_CACHE, BITMAP_MEMORY_CACHE
    }

    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;
    private final RequestLevel lowestPermittedRequestLevel;
    private final Priority priority;
    private final boolean progressiveRenderingEnabled;

    ImageRequest(ImageRequestBuilder builder) {
        sourceUri = builder.sourceUri;
        resizeOptions = builder.resizeOptions;
        lowestPermittedRequestLevel = builder.lowestPermittedRequestLevel;
        priority = builder.priority;
        progressiveRenderingEnabled = builder.progressiveRenderingEnabled;
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public static ImageRequest fromUri(String uriString) {
        return uriString == null || uriString.length() == 0 ? null : fromUri(Uri.parse(uriString));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public RequestLevel getLowestPermittedRequestLevel() {
        return lowestPermittedRequestLevel;
    }

    public Priority getPriority() {
        return priority;
    }
}
