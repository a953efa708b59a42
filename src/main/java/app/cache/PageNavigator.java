/*
 * Joins the sibling volumes of one folder into a single run of global page numbers, so reading can
 * pass from one chapter into the next. createWriter opens a requested chapter and resets the run
 * to pages 1 through its count. keys prepends the previous sibling and snapshot appends the next
 * one, widening range and recording each chapter's start page in history. find and get map a
 * global page back to its chapter name and local offset, reopening the source through
 * PageSourceManager. These calls share rootPath, siblings, range and history, and keys and
 * snapshot return null until a createWriter call has succeeded.
 */
package app.cache;

import app.support2.DocumentUtils;
import app.support2.LabeledPoint;
import app.support2.MutablePoint;

import java.io.File;
import java.util.Arrays;

/**
 * 功能：分卷阅读全局页码导航器，章节 A→B→C 无缝跳转
 */
public class PageNavigator
        implements CacheStore {
    
    private String rootPath = "";
    /**
     * column holds the first global page and row the last of the loaded run; keys and snapshot
     * return this object itself, while list returns a copy.
     */
    private MutablePoint range = new MutablePoint();
    /**
     * Maps global page numbers to chapter names and local offsets.
     */
    private ChapterIndex<String> history = new ChapterIndex<String>();
    /**
     * Sorted file names of the root folder, or the single file path when the root is a file; their
     * order decides which chapter is previous or next.
     */
    private String[] siblings = null;
    /**
     * Set through put and passed to PageSourceManager.open on every lookup.
     */
    private int sortMode = 0;
    private int direction = 1;

    private
    PageSourceManager.OpenResult lookupSource( String path ) {
        return PageSourceManager.getInstance().open( path, sortMode, direction );
    }

    @Override
    public
    Slot find( int pageIndex ) {
        // The returned request has id 3, matching getType, so it can be handed back to
        // createWriter to reopen the same chapter and page.
        ChapterIndex<String>.Position entry = history.find( pageIndex );
        if ( entry == null ) return null;

        NavigationRequest request = new NavigationRequest();
        request.id = 3;
        request.rootPath = rootPath;
        request.name = entry.value;
        request.index = entry.offset;
        request.extra = entry.kind;
        return request;
    }

    @Override
    public
    MutablePoint list() {
        return new MutablePoint( range.column, range.row );
    }

    @Override
    public
    void put( String key, String value ) {
        // Unknown keys and out-of-range values are ignored: r2l accepts 0 to 2 and vert accepts 1
        // or 2, and stored values only affect later lookups.
        if ( key.equals( "r2l" ) ) {
            if ( value.equals( "0" ) || value.equals( "1" ) || value.equals( "2" ) )
                direction = Integer.parseInt( value );
        } else if ( key.equals( "vert" ) ) {
            if ( value.equals( "1" ) || value.equals( "2" ) )
                sortMode = Integer.parseInt( value );
        }
    }

    @Override
    public
    PageEntry createWriter( Slot slot ) {
        if ( slot.id != 3 ) return null;

        NavigationRequest request = (NavigationRequest) slot;
        String requestPath;
        // A root that is itself a file is opened directly; otherwise the chapter name is joined
        // onto the root folder.
        if ( DocumentUtils.isFilePath( request.rootPath ) )
            requestPath = request.rootPath;
        else requestPath = VolumeUtil.joinPath( request.rootPath, request.name );

        PageSource requestSource;
        PageSourceManager.OpenResult requestResult = null;
        int requestOrigin = 1;

        // With a view name, the source is opened early so the file name can be turned into a page
        // index; sources that cannot resolve the name keep request.index.
        if ( request.viewName != null ) {
            requestResult = lookupSource( requestPath );
            if ( requestResult != null ) {
                requestOrigin = requestResult.status;
                requestSource = requestResult.source;
                if ( requestSource != null ) {
                    int fileIndex = requestSource.indexOf( request.viewName );
                    if ( fileIndex >= 0 )
                        request.index = fileIndex;
                }
            } else requestSource = null;
        } else requestSource = null;

        boolean isSameVolume = request.rootPath.equals( rootPath );
        String[] siblingNames = siblings;
        // 2147483646 既是索引未找到的标记，也是默认错误码
        int errorCode = 2147483646;
        // Inside the current folder, a chapter already in history is answered from the existing
        // run without reopening. If history places the chapter at global page 31 and request.index
        // is 4, page 35 is returned as long as it lies within range.
        if ( isSameVolume ) {
            int cachedPageIndex = history.indexOf( request.name );
            if ( cachedPageIndex != 2147483646 ) {
                int pageIndex = cachedPageIndex + request.index;
                if ( pageIndex >= range.column && pageIndex <= range.row ) {
                    PageEntry pageEntry = new PageEntry();
                    pageEntry.index = 0;
                    pageEntry.name = requestPath;
                    pageEntry.width = pageIndex;
                    pageEntry.height = range.column;
                    pageEntry.size = range.row;
                    return pageEntry;
                }
            }
        } else {
            // A new root rebuilds the sibling list: a single file stands alone, a folder is listed
            // through MangaFileFilter and sorted with FileNameComparator, and anything else ends
            // the request with null.
            if ( DocumentUtils.isFilePath( request.rootPath ) ) {
                siblingNames = new String[] { request.rootPath };
            } else {
                File siblingDir = new File( request.rootPath );
                if ( siblingDir.isDirectory() ) {
                    siblingNames = siblingDir.list( new MangaFileFilter() );
                    if ( siblingNames != null )
                        Arrays.sort( siblingNames, new FileNameComparator( request.rootPath ) );
                } else {
                    siblingNames = null;
                }
            }
            if ( siblingNames == null ) return null;
        }

        // Opens the chapter now unless the view-name lookup already did.
        if ( requestSource == null ) {
            PageSourceManager.OpenResult retryResult;
            if ( DocumentUtils.isFilePath( request.rootPath ) ) {
                retryResult = lookupSource( request.rootPath );
            } else {
                String volumePath = VolumeUtil.joinPath( request.rootPath, request.name );
                retryResult = lookupSource( volumePath );
            }
            if ( retryResult != null ) {
                requestOrigin = retryResult.status;
                requestSource = retryResult.source;
            }
        }

        // Manager statuses 10, 11 and 12 become 2147483642, 2147483641 and 2147483643; status 0
        // becomes 0, and any other status keeps the default.
        if ( requestOrigin != 0 ) {
            switch ( requestOrigin ) {
                case 10:
                    errorCode = 2147483642;
                    break;
                case 11:
                    errorCode = 2147483641;
                    break;
                case 12:
                    errorCode = 2147483643;
                    break;
                default:
                    break;
            }
        } else {
            errorCode = 0;
        }

        // Without a source the navigator state is left untouched, and only the error code and path
        // are reported.
        if ( requestSource == null ) {
            PageEntry writer = new PageEntry();
            writer.index = errorCode;
            writer.name = requestPath;
            return writer;
        }

        // A successful open replaces the whole run: the chapter becomes pages 1 through its page
        // count, and history holds only that chapter.
        rootPath = request.rootPath;
        siblings = siblingNames;
        range.column = 1;
        range.row = requestSource.getPageCount();

        history.clear();
        history.addFirst( range.column, request.name, range.row, 0 );

        PageEntry writer = new PageEntry();
        writer.index = errorCode;
        writer.name = requestPath;
        // width is the 1-based global page of the requested local index, so local index 0 maps to
        // page 1.
        writer.width = request.index + 1;
        writer.height = range.column;
        writer.size = range.row;
        return writer;
    }

    @Override
    public
    MutablePoint keys() {
        // Extends the run backwards by the sibling before the chapter at the first global page. If
        // the run is pages 1–40 and the previous chapter has 25 pages, that chapter is recorded
        // from page −24 and range.column becomes −24, so global pages can be zero or negative.
        if ( siblings == null )
            return null;
        ChapterIndex<String>.Position entry = history.find( range.column );
        if ( entry == null )
            return null;
        // The loop stops at index 1, so the first sibling has no predecessor.
        for ( int i = siblings.length - 1; i > 0; i-- ) {
            if ( !siblings[ i ].equals( entry.value ) ) continue;
            String previousName = siblings[ i - 1 ];
            String previousPath = VolumeUtil.joinPath( rootPath, previousName );

            PageSourceManager.OpenResult lastResult = lookupSource( previousPath );
            if ( lastResult == null ) continue;
            int lastOrigin = lastResult.status;
            PageSource lastSource = lastResult.source;
            // Status 1 skips this candidate; any other non-zero status is returned with the
            // failing path as a LabeledPoint instead of the range.
            if ( lastOrigin == 1 ) continue;
            if ( lastOrigin != 0 ) {
                LabeledPoint result = new LabeledPoint();
                result.level = lastOrigin;
                result.label = previousPath;
                return result;
            }
            if ( lastSource != null ) {
                int pageCount = lastSource.getPageCount();
                history.addLast( range.column - pageCount, previousName, pageCount, 0 );
                range.column -= pageCount;
                return range;
            }
        }
        return null;
    }

    @Override
    public
    PageBitmap get( int pageIndex ) {
        // Resolves the chapter holding the global page and loads the page at its local offset; a
        // non-zero manager status comes back as a new PageBitmap carrying only that status in
        // index.
        ChapterIndex<String>.Position entry = history.find( pageIndex );
        if ( entry == null ) return null;

        PageSourceManager.OpenResult result;
        if ( DocumentUtils.isFilePath( rootPath ) ) {
            result = lookupSource( rootPath );
        } else {
            String path = VolumeUtil.joinPath( rootPath, entry.value );
            result = lookupSource( path );
        }
        if ( result == null ) return null;
        int origin = result.status;
        if ( origin != 0 ) {
            PageBitmap pageBitmap = new PageBitmap();
            pageBitmap.index = origin;
            return pageBitmap;
        }
        PageSource pageSource = result.source;
        if ( pageSource != null ) {
            return pageSource.getPage( entry.offset );
        }
        return null;
    }

    @Override
    public
    void clear() {
        // Also clears the PageSourceManager singleton, not just this navigator's history.
        history.clear();
        PageSourceManager.getInstance().clear();
    }

    @Override
    public
    MutablePoint snapshot() {
        // Extends the run forward by the sibling after the chapter at the last global page. With a
        // run of pages 1–40 and a next chapter of 30 pages, that chapter is recorded from page 41
        // and range.row becomes 70.
        if ( siblings == null )
            return null;
        ChapterIndex<String>.Position entry = history.find( range.row );
        if ( entry == null )
            return null;
        // The last sibling is never matched, so nothing is appended after it.
        for ( int i = 0; i < siblings.length - 1; i++ ) {
            if ( siblings[ i ].equals( entry.value ) ) {
                String nextName = siblings[ i + 1 ];
                String nextPath = VolumeUtil.joinPath( rootPath, nextName );

                PageSourceManager.OpenResult nextResult = lookupSource( nextPath );
                if ( nextResult == null ) continue;
                int nextOrigin = nextResult.status;
                PageSource nextSource = nextResult.source;
                if ( nextOrigin == 1 ) continue;
                if ( nextOrigin != 0 ) {
                    LabeledPoint result = new LabeledPoint();
                    result.level = nextOrigin;
                    result.label = nextPath;
                    return result;
                }
                if ( nextSource != null ) {
                    int pageCount = nextSource.getPageCount();
                    history.addFirst( ( range.row + 1 ), nextName, pageCount, 0 );
                    range.row += pageCount;
                    return range;
                }
            }
        }
        return null;
    }

    @Override
    public
    void remove( int pageIndex ) {
    }

    @Override
    public
    void merge( CacheTask thisTask, CacheTask otherTask, ProgressListener listener ) {
    }

    @Override
    public
    int getType() {
        // 3 is also the id of the NavigationRequest slots that createWriter accepts.
        return 3;
    }

    /**
     * Request built by find and consumed by createWriter. rootPath and name locate the chapter,
     * and viewName optionally names a file to turn into index. index is the local page, and extra
     * carries the kind of the history entry.
     */
    public static class NavigationRequest extends Slot {
        public String rootPath;
        public String name;
        public String viewName;
        public int index;
        public int extra;
    }
}
