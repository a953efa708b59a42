package cn.elvetro.common.widget;

/**
 * A vertical scroll of a slide view: offset pixels, on a view height pixels high.
 */
class ScrollAction {
	int offset;
	int height;

	void setOffset(int offset) {
		this.offset = offset;
	}

	void setHeight(int height) {
		this.height = height;
	}
}
