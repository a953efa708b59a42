package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.MangaItem;

/**
 * Sits between a page view with marker slots and its real decoder. The marker slot at each end
 * of the view's range has a fixed size, and asking for its image asks the decoder for the pages
 * beyond it.
 */
class LoadingHelper implements PageDecoder {
    final SlideImageViewWithLoading view;
    private PageDecoder decoder = null;

    LoadingHelper(SlideImageViewWithLoading view) {
        this.view = view;
    }

    void setDecoder(PageDecoder decoder) {
        this.decoder = decoder;
    }

    private boolean isMarker(int page) {
        return page == view.getMinPage() || page == view.getMaxPage();
    }

    MangaItem getItem(int page) {
        if (decoder == null || isMarker(page))
            return null;
        return decoder.getPageInfo(page).item;
    }

    @Override
    public void requestPage(int page, boolean forward, int priority, PageListener listener) {
        if (decoder != null)
            decoder.requestPage(page, forward, priority, listener);
    }

    @Override
    public PageInfo getPageInfo(int page) {
        if (isMarker(page)) {
            PageInfo info = new PageInfo();
            info.width = view.getWidth();
            info.height = view.getHeight() / 4;
            return info;
        }
        return decoder.getPageInfo(page);
    }

    @Override
    public void requestImage(int page, ImageSize size, int priority, PageListener listener) {
        if (decoder == null)
            return;
        if (isMarker(page))
            decoder.requestPage(page, page == view.getMaxPage(), priority, listener);
        else
            decoder.requestImage(page, size, priority, listener);
    }

    @Override
    public void cancel() {
        if (decoder != null)
            decoder.cancel();
    }
}
