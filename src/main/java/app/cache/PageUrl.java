package app.cache;

/**
 * One address of a page image from the chapter index: the url, the referer to send with it and
 * the url type (-1 when the index gives none).
 */
class PageUrl {
    public String url;
    public String refer;
    public int type;

    PageUrl(String url, String refer, int type) {
        this.url = url;
        this.refer = refer;
        this.type = type;
    }
}
