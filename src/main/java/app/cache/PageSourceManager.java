/*
 * Process-wide singleton that turns a path into a loaded PageSource. open first looks in a small
 * cache keyed by path. On a miss it inspects the path, on disk or as a content URI, and chooses
 * FolderSource or DirectoryPageSource for directories, ArchivePageSource2 for zip and rar files,
 * and ArchivePageSource for buka files. Any nonzero load status clears the source and returns it
 * as null, and the outcome is added to the cache.
 */
package app.cache;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.support2.DocumentUtils;
import app.support2.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PageSourceManager {



    private static PageSourceManager instance = new PageSourceManager();

    public static PageSourceManager getInstance() {
        return instance;
    }


    /**
     * status starts at 1, and open keeps that value when the path is neither a directory nor a
     * recognised archive.
     */
    public class OpenResult {
        public int status = 1;
        public PageSource source = null;
    }


    /**
     * Splits path by the regular expression split and returns part nIndex, or def when the index
     * is out of range; e.g. "/a/12/34" with "/" gives "12" for -2 and "34" for -1.
     */
    private String splitPart(String path, int nIndex, String split, String def) {
        String[] dirs = path.split(split);
        if (dirs == null) {
            return def;
        }

        // a negative index counts from the end
        if (nIndex >= 0) {
            return nIndex < dirs.length ? dirs[nIndex] : def;
        } else if (dirs.length + nIndex >= 0) {
            return dirs[dirs.length + nIndex];
        }

        return def;
    }


    private PageSourceCache cache = new PageSourceCache(3);

    private PageSourceManager() {

    }

    public void clear() {
        cache.clear();
    }

    public OpenResult open(String path, int mid, int spreadMode) {
        // A null or empty path returns null rather than an OpenResult.
        if (path == null || path.length() == 0) {
            return null;
        }

        OpenResult result = new OpenResult();

        boolean isDirectory = false;
        boolean isFile = false;
        String ext = "";

        boolean useKebyIndex = false;

        {
            String basePath = path;
            // A cached source is returned as it is with status 0, without checking the path again.
            PageSource source = (PageSource) cache.find(basePath);
            if (source != null) {

                result.status = 0;
                result.source = source;

                return result;
            }
        }

        int status = 1;
        PageSource bm = null;

        if (DocumentUtils.isContentUri(path)) {
            DocumentFile treeUri = DocumentUtils.getDocumentFile(Uri.parse(path));
            isDirectory = treeUri.isDirectory();
            isFile = treeUri.isFile();

            String name = treeUri.getName();
            // For content URIs the extension comes from the document's display name; for file
            // paths it comes from the path text after the last dot.
            int ext_pos = name.lastIndexOf('.');
            if (ext_pos < 0) {
                ext = "";
            } else {
                ext = name.substring(ext_pos + 1);
            }

        } else {
            File file = new File(path);
            isDirectory = file.isDirectory();
            isFile = file.isFile();

            int ext_pos = path.lastIndexOf('.');
            if (ext_pos < 0) {
                ext = "";
            } else {
                ext = path.substring(ext_pos + 1);
            }
        }

        if (isDirectory) {

            // index2.dat is preferred over index.dat; with neither, the folder is read as plain
            // images.
            String idx_file = VolumeUtil.joinPath(path, "index2.dat");
            if (!FileUtil.isPathValid(idx_file)) {
                idx_file = VolumeUtil.joinPath(path, "index.dat");
            }
            if (!FileUtil.isPathValid(idx_file)) {
                useKebyIndex = false;
            } else {
                useKebyIndex = true;
            }

            if (!useKebyIndex) {
                FolderSource m = new FolderSource();
                bm = m;
                status = m.load(path, mid, spreadMode);
            } else {
                String tmp;

                // The comic and chapter ids come from the last two path segments. A non-numeric
                // segment leaves the id at 0, and a trailing slash changes nothing because split
                // drops trailing empty parts.
                tmp = splitPart(path, -2, "/", "0");
                int comic_id = 0;
                try {
                    comic_id = Integer.valueOf(tmp).intValue();
                } catch (java.lang.NumberFormatException e) {
                }

                tmp = splitPart(path, -1, "/", "0");
                int chapter_id = 0;
                try {
                    chapter_id = Integer.valueOf(tmp).intValue();
                } catch (java.lang.NumberFormatException e) {
                }

                ComicPages keyIndex = null;

                idx_file = VolumeUtil.joinPath(path, "index2.dat");
                if (FileUtil.isPathValid(idx_file)) {
                    keyIndex = PageLoader.loadChapter(comic_id, chapter_id, idx_file);
                }

                // If index2.dat is missing or PageLoader returns null, index.dat is parsed
                // instead; a read error or a failed parse discards it.
                if (keyIndex == null) {
                    idx_file = VolumeUtil.joinPath(path, "index.dat");
                    if (FileUtil.isPathValid(idx_file)) {
                        keyIndex = new ComicPages();

                        boolean bParseOk;

                        try {
                            InputStream fi = new BufferedInputStream(new FileInputStream(idx_file));
                            bParseOk = keyIndex.parseStream(comic_id, chapter_id, fi);
                            fi.close();
                        } catch (IOException e) {
                            bParseOk = false;
                        }

                        if (!bParseOk) {
                            keyIndex = null;
                        }
                    }
                }

                // With no usable index, the folder falls back to FolderSource.
                if (keyIndex == null) {
                    FolderSource m = new FolderSource();
                    bm = m;
                    status = m.load(path, mid, spreadMode);
                } else {
                    DirectoryPageSource m = new DirectoryPageSource(keyIndex);
                    bm = m;
                    status = m.load(path, mid, spreadMode);
                }
            }
        } else {
            if (isFile) {
                if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("rar")) {
                    ArchivePageSource2 m = new ArchivePageSource2();
                    bm = m;
                    status = m.load(path, mid, spreadMode);
                } else if (ext.equalsIgnoreCase("buka")) {
                    ArchivePageSource m = new ArchivePageSource();
                    bm = m;
                    status = m.load(path, mid, spreadMode);
                }
            }
        }

        // A failed source is cleared and discarded, so result.source is null whenever status is
        // nonzero.
        if (status != 0) {
            if (bm != null) {
                bm.clear();
            }
            bm = null;
        }

        cache.add(bm);

        result.status = status;
        result.source = bm;

        return result;
    }


}
