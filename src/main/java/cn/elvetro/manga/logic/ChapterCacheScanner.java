/*
 * Imports locally stored .buka chapter files into the app's download records. scan walks the given
 * directories for .buka files, reads each file's index and its embedded chaporder.dat, and groups
 * the chapters into one ComicEntry per id in the entries map, keeping the order data that ranks
 * highest for that id. It then adds each entry to the favorites list, writes the chosen order file
 * into the entry's download folder, and inserts or updates download rows in one database
 * transaction. The callback gets onItemDone for each imported file and onFinished with the map at
 * the end.
 */
package cn.elvetro.manga.logic;

import android.content.Context;

import app.cache.ComicLibrary;
import app.support2.IndexFile;
import app.util.BukaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ChapterCacheScanner {
    
    /**
     * Results keyed by entry id. scan clears files but never this map, so entries from an earlier
     * scan stay and are reported and written again.
     */
    private HashMap<Integer, ComicEntry> entries = new HashMap<Integer, ComicEntry>();

    /**
     * Callback handed to scan; scan casts it to BatchLoadTask.LoadProgressListener before every
     * call, so any other implementation fails with ClassCastException.
     */
    public interface ScanCallback {
        void onItemDone(CachedFile file);

        default void onFinished(HashMap<Integer, ComicEntry> entries) {
        }
    }

    private Context context;
    /**
     * The .buka files found during the current scan, filled by scanDirectory.
     */
    private ArrayList<File> files = new ArrayList<>();

    /**
     * Inserts one download row with status 3 when both sizes match and 4 otherwise; scan passes
     * range.position as totalSize and range.length as receivedSize.
     */
    private void saveRecord(int mid, int chapterId, int totalSize,
            int receivedSize, String title, String chapTitle, int downType,
            String relaPath) {
        int status;
        if (totalSize == receivedSize) {
            status = 3;
        } else {
            status = 4;
        }

        DownloadInfoDb.getInstance().insertDownload(mid, chapterId, totalSize,
                receivedSize, status, title, chapTitle, downType, relaPath, 0);
    }

    /**
     * One imported chapter: its chapter id, byte sizes, file path, a type code (scan always passes
     * 2) and a display label.
     */
    class CachedFile {
        public int chapterId;
        public ByteRange range;
        public String path;
        public int type;
        public String label;

        public CachedFile(int mangaId, int chapterId, ByteRange range,
                String path, int type, String label) {
            this.chapterId = chapterId;
            this.range = range;
            this.path = path;
            this.type = type;
            this.label = label;
        }
    }

    class ByteRange {
        public int length;
        public int position;

        public ByteRange(int length, int position) {
            this.length = length;
            this.position = position;
        }
    }

    /**
     * Per-id group of imported chapters with the order file currently chosen for it; cover holds
     * the order file's logoDir and logo holds its logo.
     */
    class ComicEntry {
        int id;

        String title;

        String cover;

        ArrayList<CachedFile> chapters = new ArrayList<ChapterCacheScanner.CachedFile>();

        int version;

        int readMode;

        MangaInfo2 orderFile;

        String logo;

        public ComicEntry(int id, String title, String logo, String logoUrl,
                String author, int latestChapterId, int flags, int version, String updateTime, int readMode, MangaInfo2 orderFile, CachedFile firstChapter) {
            this.id = id;
            this.title = title;
            this.logo = logo;
            cover = logoUrl;
            this.version = version;
            this.readMode = readMode;
            this.orderFile = orderFile;
            chapters.add(firstChapter);
        }
    }

    /**
     * Adds record to the entry for entryId, creating the entry the first time the id is seen. For
     * an existing entry the incoming orderFile replaces the stored one when its upNo is higher; on
     * equal upNo it replaces unless pickNewerVersion ranks the stored version above chapterId.
     */
    private void addEntry(int entryId, String entryTitle, int chapterId, MangaInfo2 orderFile, CachedFile record)
    {
        if(entries.containsKey(entryId))
        {
            ComicEntry entry = entries.get(entryId);
            entry.chapters.add(record);
            final int nav = orderFile.upNo;
            final int exist = entry.orderFile.upNo;
            
            boolean replace;
            if(nav == exist)
            {
                // Example: chapterId 0x00030002 against stored version 0x00030001 has equal high
                // halves and a larger low half, so the new order file is taken.
                replace = pickNewerVersion(chapterId, entry.version) == chapterId;
            }
            else
                replace = nav > exist;
            
            if(replace)
            {
                entry.orderFile = orderFile;
                entry.version = orderFile.lastUpChapterId;
            }
            
        }
        else
        {
            int id = entryId;
            String title = entryTitle;
            String cover = orderFile.logo;
            String octZipDir = orderFile.logoDir;
            String author = "";
            int latestChapterId = 0;
            int flags = 0;
            int version = orderFile.lastUpChapterId;
            int readMode  = orderFile.readMode;
            // The update time passed is lastUpTimeEx unless that is empty, in which case
            // lastUpTime is used.
            ComicEntry entry = new ComicEntry(id, title, cover, octZipDir, author, latestChapterId, 
                    flags, version, orderFile.lastUpTimeEx.length() < 1 ? orderFile.lastUpTime : orderFile.lastUpTimeEx, readMode, orderFile, record);
            entries.put(entryId, entry);
        }
    }

    /**
     * Recursively collects files whose lower-cased name ends in .buka; missing paths are ignored
     * and directories whose listFiles returns null are skipped.
     */
    private void scanDirectory(String dir) {

        File root = new File(dir);
        if (!root.exists())
            return;

        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    scanDirectory(file.getPath());
                }
            }
        } else {
            String name = root.getName().toLowerCase();
            if (name.endsWith(".buka"))
                files.add(root);
        }
    }

    /**
     * Builds a chapter label from the formatted chapter id and the title of the first chapterLinks
     * entry with the same id. With isAppend the two are joined by a newline even when no link
     * matched; otherwise the link title wins and the id text is used only when no link title was
     * found. Returns an empty string when no context has been set.
     */
    private String buildTitle(int chapterId, MangaInfo2 ord, boolean isAppend) {
        if (context == null)
            return "";

        String idText = BukaUtils.resolveOrFormatText(context, "", chapterId);
        String linkTitle = "";
        if (ord.chapterLinks != null && ord.chapterLinks.length > 0) {
            for (MangaInfo2.ChapterLink link : ord.chapterLinks) {
                if (link.chapterId == chapterId) {
                    linkTitle = link.title;
                    break;
                }
            }
        }
        
        if (isAppend) {
            return String.format("%s\n%s", idText, linkTitle);
        } else {
            return (!linkTitle.equals("") ? linkTitle : idText);
        }
    }
    
    
    /**
     * Runs entirely on the calling thread. context is kept for buildTitle and the favorites step;
     * cb has to be a BatchLoadTask.LoadProgressListener because every callback goes through that
     * cast.
     */
    public void scan(Context context, ArrayList<String> dirs, ScanCallback cb)
    {
        
        this.context = context;
        files.clear();
        
        if(dirs != null)
        for( String d : dirs)
        scanDirectory(d);
        
        // With no .buka files found, the map is reported as it stands, which may still hold
        // entries from an earlier scan.
        if(files.size() == 0)
        {
            BatchLoadTask.LoadProgressListener realCallback = (BatchLoadTask.LoadProgressListener)cb;
            realCallback.onFinished(entries);
            return;
        }
        
        for ( File file : files) {
            
            // Files the ComicLibrary already knows by path are skipped.
            if(ComicLibrary.getInstance().findByName(file.getPath()) != null)
            {
                continue;
            }
            
            final String path = file.getPath();
            IndexFile reader = new IndexFile();
            if(!reader.loadFromFile(path))
                continue;
            
            // Each archive needs a parseable chaporder.dat entry; files without one are skipped.
            MangaInfo2 ordInfo = MangaInfo2.parseStream(reader.openEntry("chaporder.dat"));
            
            if(ordInfo == null)
                continue;
            
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                
                // The entry id, title and chapter id come from the index fields count, title and
                // flags.
                final int id = reader.count;
                final String title = reader.title;
                final int chapterId = reader.flags;
                
                // Both ByteRange fields get the same stream.available() value, so the later
                // saveRecord sees equal sizes and stores status 3.
                CachedFile record = new CachedFile(id, chapterId, new ByteRange(stream.available(), stream.available()),file.getPath(), 2, buildTitle(chapterId, ordInfo, true));
                
                addEntry(id, title, chapterId, ordInfo, record);
                
                ((BatchLoadTask.LoadProgressListener)cb).onItemDone(record);
                
            } 
            catch (NumberFormatException e) {
              
            } catch (FileNotFoundException e) {
              
            } catch (IOException e) {
              
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
            }
            
        }

        // The favorites and database steps run whenever the map is non-empty, including entries
        // kept from earlier scans.
        if (entries.size() > 0) {

            boolean isReady = false;
            MangaLocalList favorites = new MangaLocalList();
            // If the favorites list cannot be opened, isReady stays false and no download rows are
            // written.
            if (favorites.open(context)) {
                for (int id : entries.keySet()) {
                    ComicEntry entry = entries.get(id);
                    BukaUtils.addFavoriteCore(favorites, entry.id,
                            entry.title, 0, "", 0,
                            BukaUtils.defaultIfEmpty(entry.cover, entry.logo),
                            entry.version, "0", null, null, entry.readMode, 0, true);
                    
                    // Per-entry order file in the download folder. It is written when missing,
                    // when the entry's upNo is higher, or otherwise when pickNewerVersion does not
                    // rank the stored lastUpChapterId above the entry's.
                    final String navPath = String.format("%s%s", PathConfig.getDownloadBookDir(entry.id), "chaporder.dat");
                    MangaInfo2 nav = MangaInfo2.loadFromFile(navPath);
                    if (nav == null) {
                        MangaInfo2.saveToFile(entry.orderFile, navPath);
                    } else if (entry.orderFile.upNo > nav.upNo) {
                        MangaInfo2.saveToFile(entry.orderFile, navPath);
                    } else {
                        // Example: entry 0x00010004 against stored 0x00010004 returns the stored
                        // value, which equals the entry's, so the file is rewritten.
                        int v = pickNewerVersion(entry.orderFile.lastUpChapterId, nav.lastUpChapterId);
                        if (v == entry.orderFile.lastUpChapterId) {
                            MangaInfo2.saveToFile(entry.orderFile, navPath);
                        }
                    }

                }
                isReady = true;
            }

            if (isReady) {
                DownloadInfoDb.getInstance().isReady();
                DownloadInfoDb.getInstance().getDatabase().beginTransaction();
                try {
                    for (int id : entries.keySet()) {
                        ComicEntry entry = entries.get(id);
                        // When getInfosByMid returns null, every chapter of the entry is inserted
                        // without any matching.
                        DownloadInfoDb.DownloadInfo[] infos = DownloadInfoDb.getInstance().getInfosByMid(entry.id);

                        if (infos == null) {
                            for (CachedFile chapter : entry.chapters) {
                                saveRecord(id, chapter.chapterId,
                                        chapter.range.position,
                                        chapter.range.length, entry.title,
                                        chapter.label, chapter.type, chapter.path);
                            }
                        } else {
                            // Existing rows are searched by cid: a status 3 row only gets the new
                            // path, a row with any status other than 2 or 3 gets the new sizes,
                            // type and path and is set to 3, and in both cases no row is added. A
                            // matching status 2 row triggers neither branch, so the chapter is
                            // inserted unless another row matches.
                            for (CachedFile chapter : entry.chapters) {
                                boolean allowInsert = true;
                                for (DownloadInfoDb.DownloadInfo info : infos) {
                                    if (chapter.chapterId == info.cid) {
                                        if (info.status == 3) {
                                            DownloadInfoDb.getInstance().updateRelaPath(entry.id,
                                                    chapter.chapterId,
                                                    chapter.path);
                                            allowInsert = false;
                                            break;
                                        } else if (info.status != 2
                                                && info.status != 3) {
                                            DownloadInfoDb.getInstance().updateProgress(entry.id,
                                                    chapter.chapterId,
                                                    chapter.range.length,
                                                    chapter.range.position,
                                                    chapter.type, chapter.path);
                                            DownloadInfoDb.getInstance().updateStatus(entry.id,
                                                    chapter.chapterId, 3);
                                            allowInsert = false;
                                            break;
                                        }
                                    }
                                }
                                if (allowInsert)
                                    saveRecord(id, chapter.chapterId,
                                            chapter.range.position,
                                            chapter.range.length, entry.title,
                                            chapter.label, chapter.type, chapter.path);
                            }
                        }
                    }
                }
                catch (Exception ex) {

                } 
                // The transaction is marked successful even when the loop threw, so rows written
                // before the exception are committed.
                DownloadInfoDb.getInstance().getDatabase().setTransactionSuccessful();
                DownloadInfoDb.getInstance().getDatabase().endTransaction();
                synchronized (DownloadInfoDb.getInstance()) {

                }
            }
        }
        
        BatchLoadTask.LoadProgressListener realCallback = (BatchLoadTask.LoadProgressListener)cb;
        realCallback.onFinished(entries);
    }
    
    // Compares the high 16 bits first, then the low 16 bits.
    private int pickNewerVersion(int x, int y)
    {
        // Example: x 0x00020001 and y 0x00010009 give high halves 2 and 1, so x is returned
        // although its low half is smaller. The mask keeps each half in 0..65535 even for negative
        // ints.
        final int x1 = (x >> 16) & 0xFFFF;
        final int y1 = (y >> 16) & 0xFFFF;
        
        final int x2 = (x >> 0) & 0xFFFF;
        final int y2 = (y >> 0) & 0xFFFF;
        
        if(x1 == y1)
        {
            // When both halves are equal, y is returned, which equals x, so a caller testing the
            // result against x sees a match.
            return x2 > y2 ? x : y;
        }
        
        return x1 > y1 ? x : y;
    }
}
