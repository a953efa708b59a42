package cn.elvetro.manga.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shared helper of the cover grids: a cover view is redrawn once its manga's picture is set.
 */
public class CoverImageHelper {
    private static CoverImageHelper instance;

    public static synchronized CoverImageHelper getInstance() {
        if (instance == null) {
            instance = new CoverImageHelper();
        }
        return instance;
    }

    public void refresh(ImageView imageView, int mangaId, Context context) {
        imageView.invalidate();
    }
}
