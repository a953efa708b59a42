package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * The read mode a manga recommends (high 16 bits scrolling, low 16 bits paging, as
 * RecordManager reads it) turned into the mode of one kind.
 */
public class ReadModeRecommender {
    public static int getPageMode(Context context, int recomMode) {
        return RecordManager.adjustMode(context, recomMode & 0xffff);
    }

    public static int getScrollMode(Context context, int recomMode) {
        return RecordManager.resolveImageMode((recomMode >> 16) << 16, context);
    }
}
