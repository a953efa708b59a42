package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A reader view that shows a chapter's pages from a ChapterLoader: sliding or switching. type is
 * its read mode; views that do not keep a page position ignore setPosition and the double tap
 * setting.
 */
public interface PageViewer {
    default int type() {
        return 0;
    }

    void setData(ChapterLoader loader);

    void setEventCallback(ReaderListener callback);

    void setPageRange(int startPage, int endPage);

    void setHeaderView(View view);

    void setFooterView(View view);

    void show();

    void refresh();

    void clear();

    Bitmap getCurrentImage();

    void scrollTo(int index, int offset);

    default void setPosition(int page) {
    }

    default void setDoubleTapToEnlarge(boolean enabled) {
    }
}
