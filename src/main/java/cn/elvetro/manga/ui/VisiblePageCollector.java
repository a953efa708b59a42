package cn.elvetro.manga.ui;

/**
 * Makes sure each visible page is decoded or shown from the cache.
 */
class VisiblePageCollector implements PageVisitor {
    final SlideImageView view;

    VisiblePageCollector(SlideImageView view) {
        this.view = view;
    }

    @Override
    public void visit(int page) {
        view.ensurePageLoaded(page);
    }
}
