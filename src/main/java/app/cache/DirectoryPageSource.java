/*
 * Serves the pages of a volume whose page list comes from a ComicPages object supplied at
 * construction, with the images read from files under the path given to load. getPage resolves a
 * page name to a file, falling back to the name plus ".view". It decodes the file outside the lock
 * and attaches the page's clip rows as tile ranges. indexOf matches names in the same ".view"
 * form.
 */
package app.cache;

import android.graphics.Rect;

import app.support2.FileUtil;
import app.support2.ScaledBitmap;
import app.util.BukaUtils;

/**
 * 功能：目录元数据页面源
 */
class DirectoryPageSource
        implements PageSource {
    private String path = "";
    private ComicPages volume = null;

    /**
     * A null volume makes the source empty: load fails with 1 and page lookups return null.
     */
    public
    DirectoryPageSource( ComicPages volume ) {
        this.volume = volume;
    }

    @Override
    public
    synchronized void clear() {
        volume = null;
    }

    @Override
    public synchronized
    int getPageCount() {
        return (volume == null)? 0 : volume.getBaseCount();
    }

    @Override
    public synchronized
    String getBasePath() {
        return path;
    }

    @Override
    public
    PageBitmap getPage( int pageIndex ) {
        String pagePath;
        ComicPages.PageClip[] tiles;
        // Only the path lookup and clip fetch hold the lock; the slower bitmap decode below runs
        // unlocked.
        synchronized( this ) {
            if ( volume == null ) return null;
            // Out-of-range indexes, and pages with neither file form present, give null rather
            // than a failure PageBitmap.
            if ( pageIndex < 0 || pageIndex >= volume.picNames.length ) return null;
            pagePath = VolumeUtil.joinPath( path, volume.picNames[ pageIndex ] );
            if ( !FileUtil.isPathValid( pagePath ) ) {
                pagePath = VolumeUtil.joinPath( path, volume.picNames[ pageIndex ] + ".view" );
                if ( !FileUtil.isPathValid( pagePath ) ) return null;
            }
            tiles = volume.getClips( pageIndex );
        }

        ScaledBitmap scaledBitmap = BukaUtils.loadBitmapDefault( pagePath );
        PageBitmap pageBitmap = new PageBitmap();
        pageBitmap.bitmap = scaledBitmap.bitmap;
        pageBitmap.tiles = null;

        if ( pageBitmap.bitmap != null )
            pageBitmap.bounds = new Rect( 0, 0, pageBitmap.bitmap.getWidth(), pageBitmap.bitmap.getHeight() );
        // Each clip adds its top-to-bottom row span to a RangeSet, and offsetRanges(0) turns the
        // set into the tile list without shifting it.
        if ( tiles != null ) {
            RangeSet rangeSet = new RangeSet();
            for ( int i = 0; i < tiles.length; ++i )
                rangeSet.addRange( tiles[ i ].top, tiles[ i ].bottom );
            pageBitmap.tiles = rangeSet.offsetRanges( 0 );
        }
        return pageBitmap;
    }

    @Override
    public
    synchronized int load( String path, int readingMode, int splitMode ) {
        this.path = path;
        // load does no file access: it records the path and returns 0 only if a volume was
        // supplied.
        return ( volume != null )? 0 : 1;
    }

    @Override
    public
    synchronized int indexOf( String name ) {
        // Comparison ignores case and expects the stored name with ".view" appended; for example,
        // "p01" matches "P01.VIEW".
        if ( volume == null || volume.picNames == null )
            return -1;
        for ( int i = 0; i < volume.picNames.length; i++ )
            if ( ( volume.picNames[ i ] + ".view" ).equalsIgnoreCase( name ) )
                return i;
        return -1;
    }
}
