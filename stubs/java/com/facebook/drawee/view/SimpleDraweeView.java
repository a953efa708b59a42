// Stand-in for Fresco (com.facebook.fresco, AARs): an ImageView that shows the image at its URI (file, res or http(s)), decoded by the image
// pipeline, through its controller once it is attached to a window.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private final GenericDraweeHierarchy hierarchy;
    private DraweeController controller;
    private float aspectRatio;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hierarchy = new GenericDraweeHierarchy(this);
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(controller).build());
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString != null ? Uri.parse(uriString) : null);
    }

    public void setController(DraweeController draweeController) {
        if (controller != null) {
            controller.onDetach();
        }
        controller = draweeController;
        if (controller == null) {
            hierarchy.reset();
            return;
        }
        controller.setHierarchy(hierarchy);
        if (isAttachedToWindow()) {
            controller.onAttach();
        }
    }

    public DraweeController getController() {
        return controller;
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    /** Width divided by height; the view derives its height from its width (0 turns it off). */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller != null) {
            controller.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            controller.onDetach();
        }
    }
}
