/*
 * Maps global 1-based page numbers onto the clips of consecutive chapters, where each clip names a
 * picture and optionally a rectangle cut out of it. visibleRange and pageCache track which chapter
 * covers which span of page numbers. createWriter rebuilds the range around one chapter, and
 * snapshot and keys extend it by the next or previous chapter. get resolves a page to its clip's
 * picture index, loads that picture through PageManager and crops it to the clip. recentPages
 * remembers up to ten resolved picture indexes, which createCachedPage puts into cacheSlot so that
 * a stored slot can later be re-anchored to its picture.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.support2.MutablePoint;

import java.util.LinkedList;

public class ImagePageProvider implements CacheStore {
    /**
     * Slot for one page: book, chapter id in pageIndex, clip offset, the remembered picture index
     * in cacheSlot, the chapter's page count in pageTotal, and in pageSize the value passed as the
     * loaders' slot argument.
     */
    public static class CachedPage extends Slot {
        public int bookId;
        public int cacheSlot;
        public int pageIndex;
        public int pageOffset;
        public int pageSize;
        public int pageTotal;
    }

    CacheTask loader = null;
    CacheTask notifier = null;
    ProgressListener callbacks = null;
    ChapterIndex<Integer> pageCache;
    private int currentBookId = 0;
    private MutablePoint visibleRange = new MutablePoint();
    /**
     * Newest first and capped at ten entries; each entry holds, in cacheSlot, the picture index
     * resolved for a book, chapter and offset; guarded by the object lock.
     */
    LinkedList<CachedPage> recentPages;

    ImagePageProvider() {
        this.visibleRange.column = 0;
        this.visibleRange.row = -1;
        this.pageCache = new ChapterIndex<>();
        this.recentPages = new LinkedList<>();
    }

    /**
     * Linear search over recentPages that returns 0 when nothing matches, so a remembered picture
     * index of 0 reads the same as no record.
     */
    private synchronized int findCachedIndex(int bookId, int pageIndex, int pageOffset) {
        for (ImagePageProvider.CachedPage recipe : this.recentPages) {
            if (recipe.bookId == bookId && recipe.pageIndex == pageIndex && recipe.pageOffset == pageOffset) {
                return recipe.cacheSlot;
            }
        }

        return 0;
    }

    private synchronized ImagePageProvider.CachedPage createCachedPage(int pageNo) {
        if (pageNo >= this.visibleRange.column && pageNo <= this.visibleRange.row) {
            ChapterIndex<Integer>.Position e = this.pageCache.find(pageNo);
            if (e == null) {
                return null;
            } else {
                ImagePageProvider.CachedPage result = new ImagePageProvider.CachedPage();
                result.id = 2;
                result.bookId = this.currentBookId;
                result.pageIndex = e.value.intValue();
                result.pageOffset = e.offset;
                // Attaches the remembered picture index for this page, or 0 if it has not been
                // shown recently.
                result.cacheSlot = this.findCachedIndex(result.bookId, result.pageIndex, result.pageOffset);
                result.pageTotal = e.count;
                result.pageSize = e.kind;
                return result;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Slot find(int pageNo) {
        return this.createCachedPage(pageNo);
    }

    @Override
    public PageEntry createWriter(Slot storedSlot) {
        if (storedSlot.id != 2) {
            return null;
        } else {
            ImagePageProvider.CachedPage cp = (ImagePageProvider.CachedPage) storedSlot;
            ComicPages chapter = null;
            // A slot at offset 0 is re-anchored: its remembered picture index selects a clip
            // range, and that range's start becomes the offset, e.g. cacheSlot 3 with
            // clipRanges[3].start 7 moves the offset to 7.
            if (cp.pageOffset == 0) {
                chapter = ChapterIndexLoader.instance().loadIndexWithCallback(cp.bookId, cp.pageIndex, cp.pageSize, this.loader, this.callbacks);
                if (chapter == null) {
                    return null;
                }

                int materialized = 0;
                // A picture index outside clipRanges leaves the offset at 0.
                if (cp.cacheSlot >= 0 && cp.cacheSlot < chapter.clipRanges.length) {
                    materialized = chapter.clipRanges[cp.cacheSlot].start;
                }

                cp.pageOffset = materialized;
            }

            if (cp.bookId == this.currentBookId) {
                int rangeStart = this.pageCache.indexOf(cp.pageIndex);
                // 2147483646 means the chapter is not in the current range
                if (rangeStart != 2147483646) {
                    // E.g. a chapter registered at page 21 with offset 7 gives page 28; inside the
                    // range, it is returned without reloading.
                    int pageIndex = rangeStart + cp.pageOffset;
                    if (pageIndex >= this.visibleRange.column && pageIndex <= this.visibleRange.row) {
                        PageEntry result = new PageEntry();
                        result.index = 0;
                        result.width = pageIndex;
                        result.height = this.visibleRange.column;
                        result.size = this.visibleRange.row;
                        return result;
                    }
                }
            }

            // The offset-0 branch above may already have loaded the index, which avoids a second
            // load.
            if (chapter == null) {
                chapter = ChapterIndexLoader.instance().loadIndexWithCallback(cp.bookId, cp.pageIndex, cp.pageSize, this.loader, this.callbacks);
                if (chapter == null) {
                    return null;
                }
            }

            PageEntry result = new PageEntry();
            // The check compares cacheSlot with the chapter's page count; on success the range
            // becomes pages 1..count for this chapter alone, and recentPages is emptied each time
            // this happens.
            if (cp.cacheSlot >= 0 && cp.cacheSlot < chapter.getPageCount()) {
                this.currentBookId = cp.bookId;
                this.visibleRange.column = 1;
                this.visibleRange.row = chapter.getPageCount();
                this.pageCache.clear();
                this.pageCache.addLast(this.visibleRange.column, cp.pageIndex, chapter.getPageCount(), cp.pageSize);
                synchronized (this) {
                    this.recentPages.clear();
                }

                result.index = 0;
                // With the range starting at 1, the page number is offset + 1.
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
        CachedPage cp = this.createCachedPage(this.visibleRange.row);
        if (cp != null) {
            int newChapter = ChapterOrderCache.instance().getNextChapterId(cp.bookId, cp.pageIndex, worker);
            if (newChapter != 0) {
                ComicPages chapter = ChapterIndexLoader.instance().loadIndex(cp.bookId, newChapter, cp.pageSize, worker);
                if (chapter == null) {
                    return null;
                }

                int newCount = chapter.getPageCount();
                // Appends the next chapter after the current last page: range 1..20 plus a 15-page
                // chapter covers 21..35.
                this.pageCache.addFirst(this.visibleRange.row + 1, newChapter, newCount, cp.pageSize);
                this.visibleRange.row += newCount;
                return this.visibleRange;
            }
        }

        return null;
    }

    @Override
    public MutablePoint keys() {
        CacheTask worker = this.loader;
        CachedPage cp = this.createCachedPage(this.visibleRange.column);
        if (cp != null) {
            int newChapter = ChapterOrderCache.instance().getPrevChapterId(cp.bookId, cp.pageIndex, worker);
            if (newChapter != 0) {
                ComicPages chapter = ChapterIndexLoader.instance().loadIndex(cp.bookId, newChapter, cp.pageSize, worker);
                if (chapter != null) {
                    int newCount = chapter.getPageCount();
                    // Prepends the previous chapter: with column 1 and 12 pages, it is registered
                    // at -11 and column becomes -11.
                    this.pageCache.addLast(this.visibleRange.column - newCount, newChapter, newCount, cp.pageSize);
                    this.visibleRange.column -= newCount;
                    return this.visibleRange;
                }
            }
        }

        return null;
    }

    /**
     * No settings are recognised; every key is ignored.
     */
    @Override
    public void put(String key, String value) {
    }

    @Override
    public PageBitmap get(int pageNo) {
        CachedPage cp = this.createCachedPage(pageNo);
        if (cp == null) {
            return null;
        } else if (cp.pageOffset >= 0 && cp.pageOffset < cp.pageTotal) {
            ComicPages chapter = ChapterIndexLoader.instance().loadIndex(cp.bookId, cp.pageIndex, cp.pageSize, this.loader);
            if (chapter == null) {
                return null;
            } else {
                int realIndex = -1;
                // The clip at this offset names which picture of the chapter to load; a missing
                // clip or a negative picIndex gives no page.
                if (cp.pageOffset >= 0 && cp.pageOffset < chapter.clips.length) {
                    realIndex = chapter.clips[cp.pageOffset].picIndex;
                }

                if (realIndex < 0) {
                    return null;
                } else {
                    int chapterId = cp.bookId;
                    int chapterPageIndex = cp.pageIndex;
                    int offset = cp.pageOffset;
                    // remember the resolved picture index of recently shown pages
                    synchronized (this) {
                        // The picture index is recorded only when none is remembered yet; the
                        // newest record goes first and the oldest is dropped past ten, so the
                        // eleventh distinct page evicts the first one recorded.
                        if (this.findCachedIndex(chapterId, chapterPageIndex, offset) <= 0) {
                            CachedPage rec = new CachedPage();
                            rec.bookId = chapterId;
                            rec.pageIndex = chapterPageIndex;
                            rec.pageOffset = offset;
                            rec.cacheSlot = realIndex;
                            this.recentPages.addFirst(rec);
                            if (this.recentPages.size() > 10) {
                                this.recentPages.removeLast();
                            }
                        }
                    }

                    // The picture is loaded by its picIndex, not by the clip offset.
                    PageSlot loaded = PageManager.getInstance().loadPage(cp.bookId, cp.pageIndex, realIndex, cp.pageSize, false, true, this.loader);
                    if (loaded != null && loaded.bitmap != null) {
                        PageBitmap result = new PageBitmap();
                        // An empty or inverted clip rectangle means the whole picture is shown
                        // uncropped.
                        if (chapter.clips == null || chapter.clips[offset].left >= chapter.clips[offset].right || chapter.clips[offset].top >= chapter.clips[offset].bottom) {
                            result.bitmap = loaded.bitmap;
                            result.bounds = new Rect(0, 0, loaded.bitmap.getWidth(), loaded.bitmap.getHeight());
                            return result;
                        } else {
                            // Clip coordinates are divided by the picture's scale (left 600 at
                            // scale 2 becomes 300) and then clamped to the bitmap's edges.
                            Rect part = new Rect((int)(chapter.clips[offset].left / loaded.scale), (int)(chapter.clips[offset].top / loaded.scale), (int)(chapter.clips[offset].right / loaded.scale), (int)(chapter.clips[offset].bottom / loaded.scale));
                            if (part.left < 0) {
                                part.left = 0;
                            }

                            if (part.top < 0) {
                                part.top = 0;
                            }

                            if (part.right > loaded.bitmap.getWidth()) {
                                part.right = loaded.bitmap.getWidth();
                            }

                            if (part.bottom > loaded.bitmap.getHeight()) {
                                part.bottom = loaded.bitmap.getHeight();
                            }

                            // If clamping leaves no width or height, null is returned instead of
                            // calling Bitmap.createBitmap with a zero size, which it rejects.
                            if (part.left >= part.right) {
                                return null;
                            } else if (part.top >= part.bottom) {
                                return null;
                            } else {
                                // The cropped bitmap becomes the whole page, so its bounds start
                                // at 0,0.
                                result.bitmap = Bitmap.createBitmap(loaded.bitmap, part.left, part.top, part.width(), part.height());
                                result.bounds = new Rect(0, 0, part.width(), part.height());
                                return result;
                            }
                        }
                    } else {
                        return null;
                    }
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public void remove(int pageNo) {
        CachedPage cp = this.createCachedPage(pageNo);
        if (cp == null) {
            return;
        }

        if (cp.pageOffset < 0 || cp.pageOffset >= cp.pageTotal) {
            return;
        }

        // Repeats get's resolution to a picture index, so hasPage receives the same picture that
        // get would load, together with the notifier task.
        ComicPages chapter = ChapterIndexLoader.instance().loadIndex(cp.bookId, cp.pageIndex, cp.pageSize, this.loader);
        if (chapter == null) {
            return;
        }

        int realIndex = -1;
        if (cp.pageOffset >= 0 && cp.pageOffset < chapter.clips.length) {
            realIndex = chapter.clips[cp.pageOffset].picIndex;
        }

        if (realIndex < 0) {
            return;
        }

        PageManager.getInstance().hasPage(cp.bookId, cp.pageIndex, realIndex, cp.pageSize, false, false, this.notifier);
    }

    @Override
    public void merge(CacheTask loader, CacheTask notifier, ProgressListener callbacks) {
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
        PageManager pageManager = PageManager.getInstance();
        // Clears the same singleton caches as BorderPageProvider.clear, so it affects that
        // provider's state too.
        pageManager.pageCache.clear();
        ChapterIndexLoader.instance().clear();
        ChapterOrderCache.instance().clear();
        ComicCache.getInstance().clearAll();
    }

    @Override
    public MutablePoint list() {
        // Returns a copy of the range.
        return new MutablePoint(this.visibleRange.column, this.visibleRange.row);
    }
}
