/*
 * Filename filter that accepts subdirectories and files whose lower-cased names end in .buka, .zip
 * or .rar.
 */
package app.cache;

import java.io.File;
import java.io.FilenameFilter;

final class MangaFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        return (new File(String.format("%s/%s", dir, name)).isDirectory()
                || name.toLowerCase().endsWith(".buka")
                || name.toLowerCase().endsWith(".zip")
                || name.toLowerCase().endsWith(".rar")
        );
    }
}
