/*
 * Serves page bitmaps from a single indexed archive file. load opens the archive and parses its
 * page index, first from the encrypted index2.dat entry and, failing that, from index.dat. getPage
 * then opens the picture entry named in the index, decodes it and attaches the vertical clip spans
 * from the index as tiles. The archive and index fields are shared state guarded by the object
 * lock. clear drops both, so getPage returns null and getPageCount returns 0 until load succeeds
 * again.
 */
package app.cache;

import android.graphics.Rect;

import app.support2.EncryptedZipReader;
import app.support2.IndexFile;
import app.support2.ScaledBitmap;
import app.util.BukaUtils;

import java.io.InputStream;

class ArchivePageSource implements PageSource {
    private IndexFile archive = null;
    private String archivePath = "";
    private ComicPages index = null;

    public ArchivePageSource() {
    }

    @Override
    public synchronized void clear() {
        if (this.archive != null) {
            this.archive.clear();
        }

        this.archive = null;
        this.index = null;
    }

    @Override
    public synchronized int getPageCount() {
        // The count comes from the index's getBaseCount, while getPage bounds its index by
        // picNames.length.
        return this.index != null ? this.index.getBaseCount() : 0;
    }

    @Override
    public synchronized String getBasePath() {
        return this.archivePath;
    }

    @Override
    public int indexOf(String path) {
        // Lookup by path is not supported here; every path maps to -1.
        return -1;
    }

    @Override
    public PageBitmap getPage(int pageIndex) {
        ComicPages.PageClip[] clips;
        InputStream reader;
        // Only the index lookup and the entry opening run under the lock; decoding the stream
        // below happens outside it, so a slow decode does not hold the lock.
        synchronized (this) {
            if (this.archive == null) {
                return null;
            }

            if (this.index == null) {
                return null;
            }

            if (pageIndex >= 0 && pageIndex < this.index.picNames.length) {
                String name = this.index.picNames[pageIndex];
                clips = this.index.getClips(pageIndex);
                reader = this.archive.openEntry(name);
                if (reader == null) {
                    return null;
                }
            } else {
                return null;
            }
        }

        ScaledBitmap scaled = BukaUtils.loadBitmapFromStream(reader);
        PageBitmap result = new PageBitmap();
        result.bitmap = scaled.bitmap;
        result.tiles = null;
        if (result.bitmap != null) {
            result.bounds = new Rect(0, 0, result.bitmap.getWidth(), result.bitmap.getHeight());
        }

        // Each clip's top-to-bottom span goes into the range set, and its ranges become the tiles
        // with no shift (offset 0).
        if (clips != null) {
            RangeSet rangeArray = new RangeSet();

            for (int i = 0; i < clips.length; ++i) {
                rangeArray.addRange(clips[i].top, clips[i].bottom);
            }

            result.tiles = rangeArray.offsetRanges(0);
        }

        return result;
    }

    @Override
    public synchronized int load(String path, int query, int versionCode) {
        // The path and archive are stored before parsing, so getBasePath reports this path even
        // when loading fails; the method returns 0 on success and 1 on failure.
        this.archivePath = path;
        this.archive = new IndexFile();
        if (!this.archive.loadFromFile(path)) {
            return 1;
        } else {
            InputStream stream = this.archive.openEntry("index2.dat");
            if (stream != null) {
                EncryptedZipReader reader = new EncryptedZipReader();
                // The decryption key comes from the archive's count and flags, and the same pair
                // is passed to both index parsers.
                reader.setKey(this.archive.count, this.archive.flags);
                if (reader.load(stream)) {
                    ComicPages e = new ComicPages();
                    if (e.parseString(this.archive.count, this.archive.flags, reader.toString())) {
                        this.index = e;
                        return 0;
                    }
                }
            }

            // fall back to the older index format
            stream = this.archive.openEntry("index.dat");
            if (stream != null) {
                ComicPages e = new ComicPages();
                if (e.parseStream(this.archive.count, this.archive.flags, stream)) {
                    this.index = e;
                    return 0;
                }
            }

            return 1;
        }
    }
}
