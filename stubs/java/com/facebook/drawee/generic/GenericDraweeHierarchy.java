// Stand-in for Fresco (com.facebook.fresco, AARs): what a drawee view shows: its placeholder until the image is set, then the image.
package com.facebook.drawee.generic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
    private final ImageView view;
    private final ImageView.ScaleType actualImageScaleType;
    private Drawable placeholder;
    private ImageView.ScaleType placeholderScaleType;
    private boolean showingImage;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
        this.actualImageScaleType = view.getScaleType();
    }

    public void setPlaceholderImage(Drawable drawable) {
        setPlaceholderImage(drawable, null);
    }

    public void setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        placeholder = drawable;
        placeholderScaleType = scaleType == null ? null : scaleType.toImageViewScaleType();
        if (!showingImage) {
            reset();
        }
    }

    public void setPlaceholderImage(int resourceId) {
        setPlaceholderImage(view.getResources().getDrawable(resourceId));
    }

    /** Shows the placeholder (or nothing) in place of the image. */
    public void reset() {
        showingImage = false;
        view.setScaleType(placeholderScaleType != null ? placeholderScaleType : actualImageScaleType);
        view.setImageDrawable(placeholder);
    }

    public void setImage(Bitmap bitmap) {
        showingImage = true;
        view.setScaleType(actualImageScaleType);
        view.setImageBitmap(bitmap);
    }
}
