package cn.elvetro.manga.ui;

/**
 * Called for each page that a page view walks over.
 */
interface PageVisitor {
    void visit(int page);
}
