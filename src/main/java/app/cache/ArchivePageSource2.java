/*
 * Serves the image entries of a ZIP or RAR file as numbered pages. load stores the reading
 * settings and path, picks an ArchivePageSource3 reader by file extension and opens it.
 * loadEntries then keeps only entries whose names end in a known image extension, in archive
 * order. getPage reads one entry twice, first for its size and then to decode it, and may split or
 * scale pages whose first size component exceeds the second. Reader status codes pass through
 * toErrorCode, clear releases the reader, and state is guarded by the object lock.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.support2.IntPoint;
import app.util.BukaUtils;
import cn.elvetro.common.bup.BupConfig;
import cn.elvetro.common.uncompress.FileHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 功能：压缩包（ZIP/RAR）页面源
 */
class ArchivePageSource2
        implements PageSource {
    /**
     * Reader for the open archive; null before a successful load and after clear, and page reads
     * check it first.
     */
    private CacheInfo archive = null;
    private String path = "";
    /**
     * FileHeader objects of image entries only, so a page index counts images, not all archive
     * entries.
     */
    private List<Object> entries = new ArrayList<Object>();
    /**
     * 0 keeps wide pages whole, 1 splits them with the right half on top, and any other value
     * splits them with the left half on top.
     */
    private int imageSplitMode = 1;
    /**
     * When 1, wide pages are loaded scaled and unsplit, and are flagged through PageBitmap.flags
     * if splitting is enabled.
     */
    private int layoutMode = 0;
    /**
     * Black paint for the 10-pixel band between the two halves, created on the first split and
     * then reused.
     */
    private Paint dividerPaint = null;

    /**
     * Fills entries from the open reader and returns true only if at least one image entry was
     * found. Names are lower-cased with the default locale before the suffix test, so upper-case
     * suffixes still match. Entries are appended, not replaced, so load empties the list first.
     */
    private
    boolean loadEntries() {
        synchronized ( this ) {
            if ( this.archive == null ) return false;
            ArchivePageSource3 cacheInfo = (ArchivePageSource3) this.archive;
            Object[] fileEntries = cacheInfo.listEntries();
            if ( fileEntries == null || fileEntries.length < 1 ) return false;

            for ( Object fileEntry : fileEntries ) {
                // Null entries and entries without a name are skipped.
                String entryName = fileEntry == null ? null : ( (FileHeader) fileEntry ).name;
                if ( entryName != null ) {
                    entryName = entryName.toLowerCase( Locale.getDefault() );
                    for ( String imageExtension : PageSource.imageExtensions ) {
                        if ( entryName.endsWith( imageExtension ) ) {
                            this.entries.add( fileEntry );
                            // The break adds an entry once even if it matches two extensions.
                            break;
                        }
                    }
                }
            }
            return ( this.entries.size() != 0 );
        }
    }

    /**
     * Turns a two-page spread into one tall page half as wide: one half on top, a 10-pixel black
     * divider, the other half below. For an 800x600 source the result is 400x1210, with the top
     * half in rows 0–600, the divider in 600–610 and the second half in 610–1210. When left is
     * true, the right half of the source goes on top. The source bitmap is always recycled, so
     * callers must not use it afterwards; null input gives null.
     */
    private
    Bitmap splitPage( Bitmap src, boolean left ) {
        Bitmap result = null;
        if ( src != null ) {
            int bannerHeight = src.getHeight();
            // Integer halving drops the last column of an odd width: for 801 pixels both halves
            // are 400 wide.
            int halfWidth = src.getWidth() / 2;
            int resultHeight = bannerHeight * 2 + 10;
            Rect leftRect = new Rect( 0, 0, halfWidth, bannerHeight );
            Rect rightRect = new Rect( halfWidth, 0, halfWidth * 2, bannerHeight );
            Rect belowRect = new Rect( 0, bannerHeight + 10, halfWidth, resultHeight );
            try {
                Bitmap.Config srcConfig = src.getConfig();
                // Falls back to RGB_565 when the source reports no config, because createBitmap
                // needs one.
                if ( srcConfig == null ) srcConfig = Bitmap.Config.RGB_565;
                result = Bitmap.createBitmap( halfWidth, resultHeight, srcConfig );
                Canvas resultCanvas = new Canvas( result );
                if ( this.dividerPaint == null ) {
                    this.dividerPaint = new Paint();
                    this.dividerPaint.setColor( Color.BLACK );
                }
                resultCanvas.drawRect( 0.0f,
                        (float) bannerHeight,
                        (float) halfWidth,
                        (float) ( bannerHeight + 10 ),
                        this.dividerPaint );
                Rect primaryRect = ( left ) ? rightRect : leftRect;
                // leftRect doubles as the destination of the top half, because the result is
                // exactly halfWidth wide.
                resultCanvas.drawBitmap( src, primaryRect, leftRect, null );
                Rect secondaryRect = ( left ) ? leftRect : rightRect;
                resultCanvas.drawBitmap( src, secondaryRect, belowRect, null );
            } catch ( OutOfMemoryError oom ) {
                // On out-of-memory the method returns whatever result holds, which is null when
                // the allocation itself failed; finally still recycles the source.
                return result;
            } finally {
                src.recycle();
            }
        }
        return result;
    }

    @Override
    public
    void clear() {
        // Closes the reader through ArchivePageSource3.clear and drops it; entries are left as
        // they are, and load empties them.
        synchronized ( this ) {
            if ( this.archive != null ) {
                ArchivePageSource3 cacheInfo = (ArchivePageSource3) this.archive;
                cacheInfo.clear();
                this.archive = null;
            }
        }
    }

    @Override
    public synchronized
    int getPageCount() {
        return ( this.entries == null ) ? 0 : this.entries.size();
    }

    @Override
    public synchronized
    String getBasePath() {
        return this.path;
    }

    /**
     * Index 1 is the default failure result.
     */
    @Override
    public
    PageBitmap getPage( int index ) {
        // The whole read and decode runs under the lock, so page loads on one source happen one at
        // a time.
        synchronized ( this ) {
            PageBitmap result = new PageBitmap();
            result.index = 1;
            result.bitmap = null;
            if ( this.archive == null )
                return result;
            if ( index >= 0 ) {
                if ( index < this.entries.size() ) {
                    // 先读一次条目取得图片尺寸，再重新打开条目解码
                    ArchivePageSource3 cacheInfo = (ArchivePageSource3) this.archive;
                    Object entry = this.entries.get( index );
                    CacheInfo.Stream inputStream = cacheInfo.readEntry( entry );
                    if ( inputStream == null ) return result;
                    // A non-zero length from readEntry is treated as a reader status and mapped by
                    // toErrorCode; for example, status 4 becomes 10.
                    if ( inputStream.length != 0 ) {
                        result.index = toErrorCode( inputStream.length );
                        return result;
                    }
                    if ( inputStream.stream == null ) return result;
                    IntPoint imageSize = BukaUtils.decodeImageSize( inputStream.stream );
                    // A null size means the entry could not be measured, and the page fails with
                    // index 1.
                    if ( imageSize == null ) return result;
                    try {
                        inputStream.stream.close();
                    } catch ( IOException ignored ) {
                    }

                    cacheInfo = (ArchivePageSource3) this.archive;
                    entry = this.entries.get( index );
                    inputStream = cacheInfo.readEntry( entry );
                    if ( inputStream == null ) return result;
                    if ( inputStream.length != 0 ) {
                        result.index = toErrorCode( inputStream.length );
                        return result;
                    }
                    if ( inputStream.stream == null ) return result;

                    Bitmap pageImage;
                    // When the first size component is not larger than the second, the page is
                    // decoded whole; otherwise layoutMode 1 takes precedence over the split
                    // setting.
                    if ( imageSize.first <= imageSize.second ) {
                        pageImage = BukaUtils.loadBitmapFromStream( inputStream.stream ).bitmap;
                    } else {
                        if ( layoutMode == 1 ) {
                            // Scaled loads are capped at twice BupConfig.maxPixels.
                            pageImage = BukaUtils.loadScaledBitmapFromStream( inputStream.stream, BupConfig.maxPixels * 2 ).bitmap;
                        } else if ( imageSplitMode == 0 ) {
                            pageImage = BukaUtils.loadBitmapFromStream( inputStream.stream ).bitmap;
                        } else {
                            final boolean rightToLeft = imageSplitMode == 1;
                            pageImage = splitPage( BukaUtils.loadScaledBitmapFromStream( inputStream.stream, BupConfig.maxPixels * 2 ).bitmap, rightToLeft );
                        }
                    }
                    // index 0 is set once the entry was read, whether or not a bitmap was decoded;
                    // bounds are only set when one was.
                    result.index = 0;
                    // flags 1 marks a wide page that was loaded whole under layoutMode 1 while
                    // splitting is enabled.
                    result.flags = ( layoutMode == 1 && imageSplitMode != 0
                            && imageSize.first > imageSize.second )
                            ? 1 : 0;
                    result.bitmap = pageImage;
                    result.tiles = null;
                    if ( pageImage != null )
                        result.bounds = new Rect( 0, 0, pageImage.getWidth(), pageImage.getHeight() );
                    try {
                        inputStream.stream.close();
                    } catch ( IOException ignored ) {
                    }
                }
            }
            return result;
        }
    }

    @Override
    public synchronized
    int load( String path, int layoutMode, int splitMode ) {
        // Settings and path are stored before any check, so getBasePath reports the new path even
        // when loading fails.
        this.layoutMode = layoutMode;
        this.imageSplitMode = splitMode;
        this.path = path;
        // An empty path fails with 1 and leaves the previous reader open.
        if ( path.length() == 0 ) return 1;

        // Releases any previous reader and its entry list before opening the new file.
        clear();
        this.entries.clear();

        ArchivePageSource3 cacheInfo = null;
        String fileName = path.toLowerCase();
        // Only .zip and .rar names create a reader; any other name leaves archive null and
        // fails.
        if ( fileName.endsWith( ".zip" ) || fileName.endsWith( ".rar" ) ) cacheInfo = new ArchivePageSource3();
        this.archive = cacheInfo;
        if ( cacheInfo == null ) return 1;
        int error = cacheInfo.open( path );
        // Open errors are mapped through toErrorCode; 0 is returned only when the archive opened
        // and holds at least one image entry.
        if ( error != 0 ) return toErrorCode( error );
        boolean loaded = loadEntries();
        return ( !loaded ) ? 1 : 0;
    }

    @Override
    public
    int indexOf( String name ) {
        // Name lookup is not supported, so PageNavigator keeps the index it was given for archive
        // pages.
        return -1;
    }

    /**
     * Maps reader status codes to page-source results: 0 stays 0, 2 becomes 11, 3 becomes 12, 4
     * becomes 10, and every other value becomes 1.
     */
    private
    int toErrorCode( int error ) {
        int result = 1;
        switch ( error ) {
            case 0:
                result = 0;
                break;
            case 2:
                result = 11;
                break;
            case 3:
                result = 12;
                break;
            case 4:
                result = 10;
                break;
            default:
                break;
        }
        return result;
    }
}
