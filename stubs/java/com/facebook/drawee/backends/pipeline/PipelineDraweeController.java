// Stand-in for Fresco (com.facebook.fresco, AARs): the controller that loads its request through the image pipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeController extends AbstractDraweeController {
    PipelineDraweeController(ImageRequest imageRequest, ControllerListener<? super ImageInfo> listener) {
        super(imageRequest, listener);
    }
}
