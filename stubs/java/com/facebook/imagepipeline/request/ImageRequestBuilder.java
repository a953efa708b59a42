// Stand-in for Fresco (com.facebook.fresco, AARs): builds an image request.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
    Uri sourceUri;
    ResizeOptions resizeOptions;
    ImageRequest.RequestLevel lowestPermittedRequestLevel = ImageRequest.RequestLevel.FULL_FETCH;
    Priority priority = Priority.HIGH;
    boolean progressiveRenderingEnabled;

    private ImageRequestBuilder(Uri uri) {
        sourceUri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequestBuilder setLowestPermittedRequestLevel(ImageRequest.RequestLevel requestLevel) {
        lowestPermittedRequestLevel = requestLevel;
        return this;
    }

    public ImageRequestBuilder setRequestPriority(Priority requestPriority) {
        priority = requestPriority;
        return this;
    }

    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        progressiveRenderingEnabled = enabled;
        return this;
    }

    public ImageRequest build() {
        if (sourceUri == null) {
            throw new IllegalStateException("Source must be set!");
        }
        return new ImageRequest(this);
    }
}
