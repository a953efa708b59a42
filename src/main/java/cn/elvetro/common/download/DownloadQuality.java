package cn.elvetro.common.download;

import android.content.Context;

/**
 * Download picture quality: 1 is high, 0 is low.
 */
public class DownloadQuality {

    /**
     * The quality to download a chapter in: the wanted one, unless the chapter only offers low
     * quality (0).
     */
    public static int resolve(Context context, int wanted, int offered) {
        if (wanted == 1 && offered == 0) {
            return 0;
        }
        return wanted;
    }
}
