/*
 * Process-wide singleton holding an in-memory list of download records from DownloadInfoDb that
 * already have a relative path. init stores the application context and loads the list, and reload
 * does nothing before init. refreshFiles fills in missing relative paths in the database by
 * probing the download folder, then reloads. The remove methods edit only the in-memory list.
 */
package app.cache;

import android.content.Context;

import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.PathConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ComicLibrary {

    private static ComicLibrary instance = new ComicLibrary();

    public static ComicLibrary getInstance() {
        return instance;
    }

    /**
     * Null until a reload gets records from the database; while it is null the find methods return
     * null and the remove methods do nothing.
     */
    public ArrayList<DownloadInfoDb.DownloadInfo> items = null;
    private Context context = null;


    private ComicLibrary() {
    }

    public void init(Context context) {
        // Stores the application context rather than the caller's, since the singleton lives for
        // the whole process.
        this.context = context.getApplicationContext();

        reload();
    }

    public void refreshFiles(String path) {

        DownloadInfoDb.getInstance().isReady();
        DownloadInfoDb.DownloadInfo[] items = DownloadInfoDb.getInstance().getWithoutRelaPath();

        if (items != null) {
            for (DownloadInfoDb.DownloadInfo e : items) {

                int nMid = e.mid;
                int nCid = e.cid;
                String dirPath;
                String filePath;

                // 先检查章节目录
                dirPath = PathConfig.getDownloadDirFor(path, nMid);
                // An empty download dir leaves dirPath empty, so the File checks below fail and
                // the record is not updated; otherwise dir "/d/" with cid 7 gives "/d/7/".
                if (dirPath.equals("")) {
                    dirPath = "";
                } else {
                    dirPath = String.format("%s%d/", dirPath, nCid);
                }

                {
                    nMid = e.mid;
                    nCid = e.cid;

                    filePath = PathConfig.getDownloadDirFor(path, nMid);
                    // The archive candidate uses the same dir with the chapter id and .buka, e.g.
                    // "/d/7.buka".
                    if (filePath.equals("")) {
                        filePath = "";
                    } else {
                        filePath = String.format("%s%d.buka", filePath, nCid);
                    }
                }

                File dir = new File(dirPath);
                File file = new File(filePath);

                // The .buka file wins when both exist. Each candidate must also be readable and
                // writable, and a record that matches neither keeps no path.
                if (file.exists() && file.isFile() && file.canRead() && file.canWrite()) {
                    // 图片压缩文件
                    DownloadInfoDb.getInstance().updateRelaPath(e.mid, e.cid, filePath);
                } else if (dir.exists() && dir.isDirectory() && dir.canRead() && dir.canWrite()) {
                    // 图片文件夹
                    DownloadInfoDb.getInstance().updateRelaPath(e.mid, e.cid, dirPath);
                }
            }

            // Reload runs only when the database returned records to check.
            reload();
        }

        synchronized (DownloadInfoDb.getInstance()) {
        }
    }

    /**
     * Linear search that returns the first record with both ids, or null.
     */
    public DownloadInfoDb.DownloadInfo findItem(int mid, int cid) {
        if (items == null) {
            return null;
        }

        for (DownloadInfoDb.DownloadInfo item : items) {
            if (item.mid == mid && item.cid == cid) {
                return item;
            }
        }

        return null;
    }

    public ArrayList<DownloadInfoDb.DownloadInfo> findItems(int mid) {
        if (items == null) {
            return null;
        }

        ArrayList<DownloadInfoDb.DownloadInfo> result = new ArrayList<DownloadInfoDb.DownloadInfo>();

        for (DownloadInfoDb.DownloadInfo item : ComicLibrary.this.items) {
            if (item.mid == mid) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Matches relaPath against name ignoring case; the first hit wins.
     */
    public DownloadInfoDb.DownloadInfo findByName(String name) {
        if (items == null) {
            return null;
        }

        for (DownloadInfoDb.DownloadInfo item : items) {
            if (item.relaPath.toLowerCase().equals(name.toLowerCase())) {
                return item;
            }
        }

        return null;
    }

    public void reload() {
        if (context == null) {
            return;
        }

        // Clearing items first means a null database result leaves items null rather than stale.
        items = null;

        DownloadInfoDb.getInstance().isReady();
        DownloadInfoDb.DownloadInfo[] infos = DownloadInfoDb.getInstance().getWithRelaPath();
        if (infos != null) {
            ComicLibrary.this.items = new ArrayList<DownloadInfoDb.DownloadInfo>();
            ComicLibrary.this.items.addAll(Arrays.asList(infos));
        }

        synchronized (DownloadInfoDb.getInstance()) {

        }
    }

    /**
     * Drops every record whose mid equals nType.
     */
    public void removeByType(int nType) {
        if (items == null) {
            return;
        }

        Iterator<DownloadInfoDb.DownloadInfo> itor = items.iterator();
        while (itor.hasNext()) {
            DownloadInfoDb.DownloadInfo item = itor.next();
            if (item.mid == nType) {
                itor.remove();
            }
        }
    }

    /**
     * Removes only the first record with both ids.
     */
    public void removeItem(int mid, int cid) {
        if (items == null) {
            return;
        }

        Iterator<DownloadInfoDb.DownloadInfo> itor = items.iterator();
        while (itor.hasNext()) {
            DownloadInfoDb.DownloadInfo item = itor.next();
            if (item.mid == mid && item.cid == cid) {
                itor.remove();
                break;
            }
        }
    }
}
