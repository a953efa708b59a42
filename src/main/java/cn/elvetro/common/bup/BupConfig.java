/*
 * Holds the global decode settings that BukaBup reads: a pixel budget chosen once from the build
 * type or screen size, and the bitmap pixel format.
 */
package cn.elvetro.common.bup;

import android.content.Context;
import android.graphics.Bitmap;

import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.VersionType;

public class BupConfig {
    public static int maxPixels;
    public static Bitmap.Config config = Bitmap.Config.RGB_565;
    
    public static void applyArgb8888(boolean argb8888) {
        // ARGB_8888 is used only when requested and the heap limit is at least 268435456 bytes;
        // otherwise the smaller RGB_565 is used.
        if (argb8888 && Runtime.getRuntime().maxMemory() >= (256*1024*1024)) {
            config = Bitmap.Config.ARGB_8888;
        } else {
            config = Bitmap.Config.RGB_565;
        }
    }
    
    public static void init(Context context) {
        // Zero means unset, so later init calls keep the first budget but still reapply the format
        // preference.
        if (maxPixels == 0) {
            if (VersionType.isFormalVersion()) {
                maxPixels = 2949120;
            } else {
                // Uses the shorter screen side, e.g. 720 px gives a budget of 1260000 pixels.
                int iniWidth = Math.min(ScreenUtil.getDisplayWidth(context), ScreenUtil.getDisplayHeight(context));
                if (iniWidth > 1000) {
                    maxPixels = 1920000;
                } else if (iniWidth > 460) {
                    maxPixels = 1260000;
                } else if (iniWidth > 300) {
                    maxPixels = 777600;
                } else {
                    maxPixels = 345600;
                }
            }
        }
        
        applyArgb8888(AppPrefs.getInstance().isOptimizeDisplay(context));
    }
}
