/*
 * Orders volume file names so that names parsing to a chapter index or volume number come before
 * plain names, and plain names fall back to natural ordering.
 */
package app.cache;

import app.support2.FileUtil;

/**
 * 功能：文件名自然排序 + 分卷排序
 */
class FileNameComparator extends NaturalOrderComparator {
    /**
     * Root folder with a trailing slash, used to look for a chapter's index2.dat.
     */
    private String folderKey = "";

    public
    FileNameComparator( String path ) {
        this.folderKey = VolumeUtil.withTrailingSlash( path );
    }

    @Override
    public
    int compare( String a, String b ) {
        int aInfo = parseChapterIndex( a );
        if ( aInfo == 0 ) aInfo = VolumeUtil.parseVolumeNumber( a );
        int bInfo = parseChapterIndex( b );
        if ( bInfo == 0 ) bInfo = VolumeUtil.parseVolumeNumber( b );

        // For two numbered names the upper 16 bits sort descending and the lower 16 bits
        // ascending: 65537 against 131073 gives 0 + (2 − 1) × 65536 = 65536, so 131073 comes
        // first.
        int result = ( aInfo != 0 && bInfo != 0 )
                ? ( aInfo & 0xffff ) - ( bInfo & 0xffff ) + ( ( bInfo >> 16 ) - ( aInfo >> 16 ) ) * 65536
                : ( ( aInfo != 0 && bInfo == 0 ) ? -1
                : ( ( aInfo == 0 && bInfo != 0 ) ? 1 : super.compare( a, b ) ) );
        return result;
    }

    /**
     * Accepts only an all-digit stem before the first dot, with a value from 65536 to 262143. The
     * folder must also hold name/index2.dat, or the name must be exactly that number plus ".buka";
     * otherwise the result is 0. For example, "70000.buka" gives 70000. An empty stem fails in
     * parseInt and also gives 0.
     */
    public
    int parseChapterIndex( String name ) {
        int index = name.indexOf( '.' );
        String base = ( index > 0 ) ? name.substring( 0, index ) : name;
        int i = 0;
        boolean isDigit = true;
        for ( ; i < base.length() && isDigit; ++i ) {
            char ch = base.charAt( i );
            isDigit = ch >= '0' && ch <= '9';
        }

        int info = 0;
        if ( isDigit ) {
            try {
                int chapterIndex = Integer.parseInt( base );
                if ( chapterIndex >= 65536 && chapterIndex < 262144 ) {
                    if ( FileUtil.isPathValid( String.format( "%s%s/index2.dat", this.folderKey, name ) )
                            || name.equals( String.format( "%d.buka", chapterIndex ) ) ) {
                        info = chapterIndex;
                    }
                }
            } catch ( NumberFormatException ignored ) {
            }
        }
        return info;
    }
}
