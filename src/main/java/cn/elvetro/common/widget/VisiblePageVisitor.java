package cn.elvetro.common.widget;

/**
 * Makes sure each visible page is loaded or shown from the cache.
 */
class VisiblePageVisitor implements PageVisitor {
	final SlideImageView view;

	VisiblePageVisitor(SlideImageView view) {
		this.view = view;
	}

	@Override
	public void visit(int page) {
		view.prefetch(page);
	}
}
