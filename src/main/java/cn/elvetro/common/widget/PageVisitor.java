package cn.elvetro.common.widget;

/**
 * Called for each page that a slide view walks over.
 */
interface PageVisitor {
	void visit(int page);
}
