// Stand-in for Fresco (com.facebook.fresco, AARs): the controller: once its view is attached it fetches the decoded image, puts it into the view's
// hierarchy on the UI thread and tells its listener; a failure leaves the placeholder and is told too.
package com.facebook.drawee.controller;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractDraweeController implements DraweeController {
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private final String id = String.valueOf(ID_COUNTER.getAndIncrement());
    private final ImageRequest imageRequest;
    private final ControllerListener<? super ImageInfo> controllerListener;
    private GenericDraweeHierarchy hierarchy;
    private DataSource<CloseableReference<CloseableImage>> dataSource;
    private boolean finalImageSet;

    protected AbstractDraweeController(ImageRequest imageRequest, ControllerListener<? super ImageInfo> listener) {
        this.imageRequest = imageRequest;
        this.controllerListener = listener;
    }

    @Override
    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        hierarchy.reset();
        finalImageSet = false;
    }

    @Override
    public void onAttach() {
        if (finalImageSet || dataSource != null || imageRequest == null) {
            return;
        }
        final DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        dataSource = source;
        source.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResult(DataSource<CloseableReference<CloseableImage>> ds) {
                if (ds != dataSource) {
                    return;
                }
                dataSource = null;
                CloseableReference<CloseableImage> ref = ds.getResult();
                CloseableImage image = ref.get();
                finalImageSet = true;
                if (hierarchy != null && image instanceof CloseableBitmap) {
                    hierarchy.setImage(((CloseableBitmap) image).getUnderlyingBitmap());
                }
                if (controllerListener != null) {
                    controllerListener.onFinalImageSet(id, image, null);
                }
            }

            @Override
            public void onFailure(DataSource<CloseableReference<CloseableImage>> ds) {
                if (ds != dataSource) {
                    return;
                }
                dataSource = null;
                if (controllerListener != null) {
                    controllerListener.onFailure(id, ds.getFailureCause());
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public void onDetach() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }
}
