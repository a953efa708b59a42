// Stand-in for Fresco (com.facebook.fresco, AARs): how a drawee drawable is scaled into the view.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
    public static class ScaleType {
        public static final ScaleType CENTER_INSIDE = new ScaleType(ImageView.ScaleType.CENTER_INSIDE);

        private final ImageView.ScaleType imageViewScaleType;

        private ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }

        public ImageView.ScaleType toImageViewScaleType() {
            return imageViewScaleType;
        }
    }
}
