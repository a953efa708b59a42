/*
 * Accepts a file name when its lower-cased form ends with any of PageSource.imageExtensions; the
 * directory is ignored.
 */
package app.cache;

import java.io.File;
import java.io.FilenameFilter;

final class
ImageFileFilter implements FilenameFilter {
    @Override
    public
    boolean accept( File dir, String name ) {
        String lowerName = name.toLowerCase();
        for ( String imageExtension : PageSource.imageExtensions ) {
            if ( lowerName.endsWith( imageExtension ) )
                return true;
        }
        return false;
    }
}
