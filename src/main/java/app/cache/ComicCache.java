/*
 * Finds a chapter's archive on disk, opens it as an IndexFile and reads its page index or single
 * entries from it. Every public read goes through openArchive, which checks a cache of opened
 * archives, then a cache of resolved paths, and only then probes two download directories and the
 * library database. Both caches are static, built with size 5 and shared by all callers of the
 * singleton; clearAll empties both.
 */
package app.cache;

import app.support2.EncryptedZipReader;
import app.support2.FileUtil;
import app.support2.IndexFile;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.PathConfig;

import java.io.IOException;
import java.io.InputStream;

public class ComicCache {
    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static ComicCache instance = new ComicCache();
    private static ChapterKeyCache archiveCache = new ChapterKeyCache(5);
    private static KeyedCache entryCache = new KeyedCache(5);

    public static ComicCache getInstance() {
        return instance;
    }

    /**
     * Returns the IndexFile for the id pair, or null when no path is found or the file fails to
     * load. If either id is 0 the path lookup is skipped, so an archive not already cached gives
     * null.
     */
    private IndexFile openArchive(int chapterId, int pageId) {
        IndexFile index = (IndexFile) archiveCache.find(new MangaKey(chapterId, pageId));
        if (index == null) {
            String zipPath = null;

            if (chapterId != 0 && pageId != 0) {
                // A cached entry may hold a null path from an earlier failed lookup, so this call
                // returns null without probing the disk again.
                CacheEntry cache = (CacheEntry) entryCache.find(new BookKey(chapterId, pageId));
                if (cache != null) {
                    zipPath = cache.path;
                } else {
                    // First candidate is the book download directory, then the page id, then
                    // .buka; e.g. pageId 12 gives that directory followed by 12.buka.
                    zipPath = String.format("%s%d%s", PathConfig.getDownloadBookDir(chapterId), pageId, ".buka");
                    if (!FileUtil.isPathValid(zipPath))
                        zipPath = null;
                    if (zipPath == null) {
                        // Second candidate uses the sub directory with the same name pattern.
                        zipPath = String.format("%s%d%s", PathConfig.getDownloadSubDir(chapterId), pageId, ".buka");
                        if (!FileUtil.isPathValid(zipPath))
                            zipPath = null;
                    }
                    if (zipPath == null) {
                        // Last resort is the relative path from the library record for this pair;
                        // it is not checked here, so loadFromFile decides whether it works.
                        DownloadInfoDb.DownloadInfo item = ComicLibrary.getInstance().findItem(chapterId, pageId);
                        if (item != null) {
                            zipPath = item.relaPath;
                        }
                    }
                    // the lookup result is remembered even when no file was found
                    CacheEntry entry = new CacheEntry(chapterId, pageId, zipPath);
                    entryCache.add(entry);
                }
            }
            if (zipPath == null) {
                return null;
            }

            // Only an archive that loads is cached, so a failed load is retried on the next call
            // while its path stays cached.
            index = new IndexFile();
            if (!index.loadFromFile(zipPath)) {
                index = null;
            }
            if (index == null) {
                return null;
            }
            archiveCache.add(index);
        }
        return index;
    }

    public void clearAll() {
        archiveCache.clear();
        entryCache.clear();
    }

    /**
     * Parses the chapter's page list from the archive, returning null when the archive can't be
     * opened or neither index entry yields a parsed list.
     */
    public ComicPages loadIndex(int chapterId, int pageId) {
        IndexFile index = openArchive(chapterId, pageId);
        if (index == null) {
            return null;
        }
        // the encrypted index is tried first, the plain one is the fallback
        InputStream indexStream = index.openEntry("index2.dat");
        if (indexStream != null) {
            EncryptedZipReader zip = new EncryptedZipReader();
            ComicPages pages = null;
            boolean valid = false;
            // Decryption is keyed by the same two ids that located the archive.
            zip.setKey(chapterId, pageId);
            if (zip.load(indexStream)) {
                pages = new ComicPages();
                if (pages.parseString(chapterId, pageId, zip.toString())) {
                    valid = true;
                }
            }
            if (!valid) {
                try {
                    indexStream.close();
                } catch (IOException e) {
                }
            } else {
                return pages;
            }
        }
        indexStream = index.openEntry("index.dat");
        if (indexStream != null) {
            ComicPages pages = new ComicPages();
            // The plain index is parsed straight from the entry stream; it is closed here only
            // when parsing fails.
            if (pages.parseStream(chapterId, pageId, indexStream)) {
                return pages;
            }
            try {
                indexStream.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Opens one file from the archive by its path inside it, or returns null when no archive can
     * be opened.
     */
    public InputStream openEntry(int chapterId, int pageId, String path) {
        IndexFile index = openArchive(chapterId, pageId);
        if (index == null) {
            return null;
        }

        return index.openEntry(path);
    }

    /**
     * Uses the same archive lookup as openEntry but only tests for the path, giving false when no
     * archive opens.
     */
    public boolean hasEntry(int chapterId, int pageId, String path) {
        IndexFile index = openArchive(chapterId, pageId);
        if (index == null) {
            return false;
        }

        return index.containsEntry(path);
    }
}
