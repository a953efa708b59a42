/*
 * Adapts a PageSource, opened through PageSourceManager by key with the current vertical and
 * right-to-left settings, to the page-numbered CacheStore interface. Page numbers are 1-based and
 * map to the source's 0-based indexes, and the range always covers one whole source, 1 through its
 * page count. createWriter selects the source and sets the range, and get then fetches pages from
 * it. The range is never extended to neighbouring sources.
 */
package app.cache;

import app.support2.MutablePoint;

public class TextLayoutProvider implements CacheStore {
    private String currentKey = "";
    /**
     * Defaults are right-to-left 1 and vertical 0, and only put changes them.
     */
    private int rightToLeft = 1;
    private int vertical = 0;
    private MutablePoint visibleRange = new MutablePoint();

    public TextLayoutProvider() {
    }

    /**
     * The current vertical and right-to-left values are passed to open on every lookup.
     */
    private PageSource findSource(String path) {
        PageSourceManager.OpenResult cell = PageSourceManager.getInstance().open(path, this.vertical, this.rightToLeft);
        return cell == null ? null : cell.source;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public Slot find(int pageNo) {
        TextLayoutProvider.TextPageInfo result = new TextLayoutProvider.TextPageInfo();
        result.id = 4;
        result.key = this.currentKey;
        // The slot stores a 0-based index (page 5 becomes 4) and, in pageOffset, the number of
        // pages in range, e.g. 20 for range 1..20.
        result.pageIndex = pageNo - 1;
        result.pageOffset = this.visibleRange.row - this.visibleRange.column + 1;
        return result;
    }

    @Override
    public PageEntry createWriter(Slot storedSlot) {
        if (storedSlot.id != 4) {
            return null;
        } else {
            TextLayoutProvider.TextPageInfo cp = (TextLayoutProvider.TextPageInfo) storedSlot;
            PageSource src = null;
            // When the source can resolve the anchor path, its index overrides the stored one; a
            // negative result keeps the stored index.
            if (cp.anchor != null) {
                src = this.findSource(cp.key);
                if (src != null) {
                    int resolved = src.indexOf(cp.anchor);
                    if (resolved >= 0) {
                        cp.pageIndex = resolved;
                    }
                }
            }

            // With the same key and a page inside the range, no reopen is needed.
            if (cp.key.equals(this.currentKey)) {
                int pageIndex = cp.pageIndex + 1;
                if (pageIndex >= this.visibleRange.column && pageIndex <= this.visibleRange.row) {
                    PageEntry result = new PageEntry();
                    result.index = 0;
                    result.width = pageIndex;
                    result.height = this.visibleRange.column;
                    result.size = this.visibleRange.row;
                    return result;
                }
            }

            // Reuses the source already opened for the anchor lookup when there was one.
            if (src == null) {
                src = this.findSource(cp.key);
                if (src == null) {
                    return null;
                }
            }

            // The range is reset to the whole source, 1 through its page count.
            this.currentKey = cp.key;
            this.visibleRange.column = 1;
            this.visibleRange.row = src.getPageCount();
            PageEntry result = new PageEntry();
            result.index = 0;
            result.width = cp.pageIndex + 1;
            result.height = this.visibleRange.column;
            result.size = this.visibleRange.row;
            return result;
        }
    }

    /**
     * No neighbouring source is appended or prepended, so both extensions return null.
     */
    @Override
    public MutablePoint snapshot() {
        return null;
    }

    @Override
    public MutablePoint keys() {
        return null;
    }

    @Override
    public void put(String key, String value) {
        if (key.equals("r2l")) {
            // r2l accepts only 0, 1 or 2 and vert only 1 or 2; any other value is ignored, so put
            // cannot set vert back to 0.
            if (value.equals("0") || value.equals("1") || value.equals("2")) {
                this.rightToLeft = Integer.parseInt(value);
            }
        } else if (key.equals("vert") && (value.equals("1") || value.equals("2"))) {
            this.vertical = Integer.parseInt(value);
        }

    }

    @Override
    public PageBitmap get(int pageNo) {
        // Returns null until createWriter has chosen a source.
        if (this.currentKey.equals("")) {
            return null;
        } else {
            PageSource src = this.findSource(this.currentKey);
            // Converts the 1-based page number to the source's 0-based index.
            return src == null ? null : src.getPage(pageNo - 1);
        }
    }

    @Override
    public void remove(int pageNo) {
    }

    @Override
    public void merge(CacheTask loader, CacheTask notifier, ProgressListener callbacks) {
    }

    @Override
    public void clear() {
        // Only PageSourceManager is cleared; currentKey and the range are kept.
        PageSourceManager.getInstance().clear();
    }

    @Override
    public MutablePoint list() {
        return new MutablePoint(this.visibleRange.column, this.visibleRange.row);
    }

    /**
     * Slot naming a source by key, optionally with an anchor path, plus a 0-based page index and
     * the range size in pageOffset.
     */
    public static class TextPageInfo extends Slot {
        public String anchor;
        public String key;
        public int pageIndex;
        public int pageOffset;
    }
}
