// Stand-in for Fresco (com.facebook.fresco, AARs): told when a controller's image is set or fails (no intermediate
// images are produced in this plain form).
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onIntermediateImageSet(String id, INFO imageInfo);

    void onFailure(String id, Throwable throwable);
}
