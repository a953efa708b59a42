package cn.elvetro.common.widget;

import cn.elvetro.manga.logic.ImageLoader.LoadRequest;

/**
 * Sits between a slide view with sentinel pages and its real source. The sentinel page at each
 * end of the view's range has a fixed size, and asking for its bitmap asks the source for the
 * pages beyond it.
 */
class LoadingHelper implements PageSource {
	final SlideImageViewWithLoading view;
	private PageSource source = null;

	LoadingHelper(SlideImageViewWithLoading view) {
		this.view = view;
	}

	void setSource(PageSource source) {
		this.source = source;
	}

	private boolean isSentinel(int page) {
		return page == view.getMinPage() || page == view.getMaxPage();
	}

	@Override
	public PageInfo getPage(int page) {
		if (isSentinel(page)) {
			PageInfo info = new PageInfo();
			info.width = view.getWidth();
			info.height = view.getHeight() / 4;
			return info;
		}
		return source.getPage(page);
	}

	@Override
	public void preload(int page, boolean nearBy, int priority, PageListener listener) {
		if (source != null)
			source.preload(page, nearBy, priority, listener);
	}

	@Override
	public void request(int page, LoadRequest req, int priority, PageListener listener) {
		if (source == null)
			return;
		if (isSentinel(page))
			source.preload(page, page == view.getMaxPage(), priority, listener);
		else
			source.request(page, req, priority, listener);
	}

	@Override
	public void reset() {
		if (source != null)
			source.reset();
	}
}
