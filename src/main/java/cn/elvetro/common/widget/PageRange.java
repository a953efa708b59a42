package cn.elvetro.common.widget;

/**
 * Pages from first to last, both included.
 */
class PageRange {
	final int first;
	final int last;

	PageRange(int first, int last) {
		this.first = first;
		this.last = last;
	}
}
