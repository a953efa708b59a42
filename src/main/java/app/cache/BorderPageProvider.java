/*
 * Maps global 1-based page numbers onto pages of consecutive chapters of one book and loads their
 * bitmaps through the shared PageManager. visibleRange holds the first (column) and last (row)
 * page number currently covered, and pageCache records which chapter occupies which span of that
 * range. createWriter positions the range on a stored slot and reloads a single chapter when the
 * slot falls outside it. snapshot and keys then grow the range by the next or previous chapter.
 * find, get and remove all go through createCachedPage, so they only answer for numbers inside the
 * range, and they pass the tasks set by merge into the loading calls.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.support2.MutablePoint;

public class BorderPageProvider implements CacheStore {
    /**
     * Slot for one page: the book, the chapter id held in pageIndex, the page's offset within that
     * chapter, the chapter's page count in pageSize, and the cacheSlot value handed to the
     * loaders.
     */
    public static class PageInfo extends Slot {
        public int bookId;
        public int cacheSlot;
        public int pageIndex;
        public int pageOffset;
        public int pageSize;
    }

    CacheTask loader = null;
    CacheTask notifier = null;
    ProgressListener callbacks = null;
    ChapterIndex<Integer> pageCache;
    private int currentBookId = 0;
    private boolean removeBorder = false;
    /**
     * column is the first and row the last page number covered; starting at 0 and -1 leaves the
     * range empty, so every lookup fails until createWriter loads a chapter.
     */
    private MutablePoint visibleRange = new MutablePoint();

    BorderPageProvider() {
        this.visibleRange.column = 0;
        this.visibleRange.row = -1;
        this.pageCache = new ChapterIndex<>();
    }

    /**
     * Returns null outside visibleRange or when pageCache has no chapter covering the number;
     * otherwise it copies the chapter id, offset, count and kind of the covering entry into a new
     * slot.
     */
    private synchronized BorderPageProvider.PageInfo createCachedPage(int pageNo) {
        if (pageNo >= this.visibleRange.column && pageNo <= this.visibleRange.row) {
            ChapterIndex<Integer>.Position e = this.pageCache.find(pageNo);
            if (e == null) {
                return null;
            } else {
                BorderPageProvider.PageInfo result = new BorderPageProvider.PageInfo();
                // id 1 marks the slot as this provider's kind, and createWriter rejects slots
                // carrying any other id.
                result.id = 1;
                result.bookId = this.currentBookId;
                result.pageIndex = e.value.intValue();
                result.pageOffset = e.offset;
                result.pageSize = e.count;
                result.cacheSlot = e.kind;
                return result;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Slot find(int pageNo) {
        return this.createCachedPage(pageNo);
    }

    @Override
    public PageEntry createWriter(Slot storedSlot) {
        if (storedSlot.id != 1) {
            return null;
        } else {
            BorderPageProvider.PageInfo cp = (BorderPageProvider.PageInfo) storedSlot;
            ComicPages chapter = null;
            if (cp.bookId == this.currentBookId) {
                int rangeStart = this.pageCache.indexOf(cp.pageIndex);
                // 2147483646 means the chapter is not in the current range
                if (rangeStart != 2147483646) {
                    // The global page number is the chapter's start plus the offset, e.g. a
                    // chapter starting at page 21 with offset 4 gives page 25; if that lies in the
                    // current range, no reload is needed.
                    int pageIndex = rangeStart + cp.pageOffset;
                    if (pageIndex >= this.visibleRange.column && pageIndex <= this.visibleRange.row) {
                        // The PageEntry carries the page number in width and the current range
                        // bounds in height and size.
                        PageEntry result = new PageEntry();
                        result.index = 0;
                        result.width = pageIndex;
                        result.height = this.visibleRange.column;
                        result.size = this.visibleRange.row;
                        return result;
                    }
                }
            }

            PageEntry result = new PageEntry();
            // Otherwise the chapter index is loaded with progress callbacks, and the range is
            // rebuilt around this chapter alone.
            chapter = ChapterIndexLoader.instance().loadIndexWithCallback(cp.bookId, cp.pageIndex, cp.cacheSlot, this.loader, this.callbacks);
            if (chapter == null) {
                return null;
            } else if (cp.pageOffset >= 0 && cp.pageOffset < chapter.getTotalCount()) {
                this.currentBookId = cp.bookId;
                this.visibleRange.column = 1;
                this.visibleRange.row = chapter.getTotalCount();
                this.pageCache.clear();
                // The chapter now spans pages 1 through its total count, so the page number is
                // simply offset + 1.
                this.pageCache.addFirst(this.visibleRange.column, cp.pageIndex, chapter.getTotalCount(), cp.cacheSlot);
                result.index = 0;
                result.width = cp.pageOffset + 1;
                result.height = this.visibleRange.column;
                result.size = this.visibleRange.row;
                return result;
            } else {
                result.index = 2147483645;
                return result;
            }
        }
    }

    @Override
    public MutablePoint snapshot() {
        CacheTask worker = this.loader;
        // Starts from the last page in range to find the chapter that follows it.
        BorderPageProvider.PageInfo cp = this.createCachedPage(this.visibleRange.row);
        if (cp != null) {
            int newChapter = ChapterOrderCache.instance().getNextChapterId(cp.bookId, cp.pageIndex, worker);
            // A result of 0 is treated as no next chapter, so null is returned and the range is
            // unchanged.
            if (newChapter != 0) {
                ComicPages chapter = ChapterIndexLoader.instance().loadIndex(cp.bookId, newChapter, cp.cacheSlot, worker);
                if (chapter == null) {
                    return null;
                }

                // The next chapter is registered right after the current last page: with range
                // 1..20 and a 15-page chapter, it covers 21..35 and row becomes 35.
                this.pageCache.addFirst(this.visibleRange.row + 1, newChapter, chapter.getTotalCount(), cp.cacheSlot);
                this.visibleRange.row += chapter.getTotalCount();
                // Returns the live visibleRange object itself, whereas list returns a new point.
                return this.visibleRange;
            }
        }

        return null;
    }

    @Override
    public MutablePoint keys() {
        CacheTask worker = this.loader;
        BorderPageProvider.PageInfo cp = this.createCachedPage(this.visibleRange.column);
        if (cp != null) {
            int newChapter = ChapterOrderCache.instance().getPrevChapterId(cp.bookId, cp.pageIndex, worker);
            if (newChapter != 0) {
                ComicPages chapter = ChapterIndexLoader.instance().loadIndex(cp.bookId, newChapter, cp.cacheSlot, worker);
                if (chapter == null) {
                    return null;
                }

                // Mirrors snapshot backwards: with range 1..35 and a 12-page previous chapter, it
                // is registered at -11 and column becomes -11, so page numbers can go below 1.
                this.pageCache.addLast(this.visibleRange.column - chapter.getTotalCount(), newChapter, chapter.getTotalCount(), cp.cacheSlot);
                this.visibleRange.column -= chapter.getTotalCount();
                return this.visibleRange;
            }
        }

        return null;
    }

    @Override
    public void put(String key, String value) {
        if (key.equals("remove_border")) {
            // Any value other than the exact string "true" turns border removal off.
            this.removeBorder = value.equals("true");
        }

    }

    @Override
    public PageBitmap get(int pageNo) {
        BorderPageProvider.PageInfo cp = this.createCachedPage(pageNo);
        if (cp == null) {
            return null;
        } else if (cp.pageOffset >= 0 && cp.pageOffset < cp.pageSize) {
            PageSlot slot = PageManager.getInstance().loadPage(cp.bookId, cp.pageIndex, cp.pageOffset, cp.cacheSlot, false, true, this.loader);
            if (slot != null && slot.bitmap != null) {
                PageBitmap result = new PageBitmap();
                result.bitmap = slot.bitmap;
                result.bounds = new Rect(0, 0, slot.bitmap.getWidth(), slot.bitmap.getHeight());
                result.height = slot.height;
                result.path = slot.path;
                result.width = slot.width;
                ComicPages chapter = ChapterIndexLoader.instance().loadIndex(cp.bookId, cp.pageIndex, cp.cacheSlot, this.loader);
                if (chapter == null) {
                    return result;
                } else {
                    // Only entries of type 1 are clipped; any other type becomes one tile spanning
                    // the full bitmap height.
                    int contentType = chapter.getEntryType(cp.pageOffset);
                    if (contentType == 1) {
                        ComicPages.PageClip[] clips = chapter.getClips(cp.pageOffset);
                        if (clips == null) {
                            return result;
                        } else {
                            RangeSet rangeArray = new RangeSet();
                            Rect clipRect = new Rect(0, 0, 0, 0);

                            for (int i = 0; i < clips.length; ++i) {
                                // Clip coordinates are divided by the slot's scale to match the
                                // loaded bitmap, e.g. a clip top of 400 at scale 2 maps to row
                                // 200.
                                rangeArray.addRange((int) (clips[i].top / slot.scale), (int) (clips[i].bottom / slot.scale));
                                // clipRect starts empty, so the unions build the box around all
                                // clips.
                                clipRect.union((int) (clips[i].left / slot.scale), (int) (clips[i].top / slot.scale), (int) (clips[i].right / slot.scale), (int) (clips[i].bottom / slot.scale));
                            }

                            if (this.removeBorder) {
                                // keep a small margin around the content when trimming the border
                                clipRect.left -= 8;
                                clipRect.top -= 8;
                                clipRect.right += 8;
                                clipRect.bottom += 8;
                                // Intersecting with the bitmap bounds keeps the 8-pixel padding
                                // from reaching outside the image.
                                clipRect.intersect(result.bounds);
                                result.bounds = clipRect;
                                // The tiles are shifted by the cropped top so they are measured
                                // from the new bounds.
                                result.tiles = rangeArray.offsetRanges(clipRect.top);
                            } else {
                                result.tiles = rangeArray.offsetRanges(0);
                            }

                            return result;
                        }
                    } else {
                        MutablePoint[] tiles = new MutablePoint[]{new MutablePoint(0, result.bounds.height())};
                        result.tiles = tiles;
                        return result;
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void remove(int pageNo) {
        BorderPageProvider.PageInfo cp = this.createCachedPage(pageNo);
        if (cp == null) {
            return;
        }

        if (cp.pageOffset < 0 || cp.pageOffset >= cp.pageSize) {
            return;
        }

        // Passes the page to PageManager.hasPage with the notifier task rather than the loader;
        // the result is not used.
        PageManager.getInstance().hasPage(cp.bookId, cp.pageIndex, cp.pageOffset, cp.cacheSlot, false, false, this.notifier);
    }

    @Override
    public void merge(CacheTask loader, CacheTask notifier, ProgressListener callbacks) {
        // These are kept for the later loading calls, and clear resets them to null.
        this.loader = loader;
        this.notifier = notifier;
        this.callbacks = callbacks;
    }

    @Override
    public void clear() {
        this.loader = null;
        this.notifier = null;
        this.callbacks = null;
        this.pageCache.clear();
        // Besides this provider's own state, the singleton PageManager, chapter index, chapter
        // order and comic caches are emptied, which also affects ImagePageProvider, since it uses
        // the same singletons.
        PageManager pageManager = PageManager.getInstance();
        pageManager.pageCache.clear();
        ChapterIndexLoader.instance().clear();
        ChapterOrderCache.instance().clear();
        ComicCache.getInstance().clearAll();
    }

    @Override
    public MutablePoint list() {
        // Returns a new point, so callers cannot move the range through it.
        return new MutablePoint(this.visibleRange.column, this.visibleRange.row);
    }
}
