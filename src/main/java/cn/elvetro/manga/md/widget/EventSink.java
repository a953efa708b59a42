package cn.elvetro.manga.md.widget;

import android.webkit.JavascriptInterface;

import java.util.Collections;

/**
 * The "article" JavaScript bridge of an ArticleView: the page hands over its gallery pictures,
 * which the view keeps in its items.
 */
class EventSink {
    private final ArticleView view;

    EventSink(ArticleView view) {
        this.view = view;
    }

    @JavascriptInterface
    public void setGalleryPictures(String[] src) {
        if (src != null) {
            view.items.clear();
            Collections.addAll(view.items, src);
        }
    }
}
