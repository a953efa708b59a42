package app.cache;

import app.support2.PageData;

/**
 * Pairs parsed page data with the path it came from.
 */
class PageRef {
    public PageData pages = null;
    public String path = null;

    public PageRef() {
    }
}
