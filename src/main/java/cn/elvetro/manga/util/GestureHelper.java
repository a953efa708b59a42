package cn.elvetro.manga.util;

import android.content.Context;

import cn.elvetro.common.widget.GestureHandler;
import cn.elvetro.common.widget.PinchZoomHandler;

/**
 * The pinch zoom of the image views, reporting to their ZoomListener.
 */
public class GestureHelper extends PinchZoomHandler {

    public GestureHelper(Context context) {
        super(context);
    }

    public static GestureHelper create(Context context, GestureHandler.ZoomListener listener) {
        GestureHelper helper = new GestureHelper(context);
        helper.listener = listener;
        return helper;
    }
}
