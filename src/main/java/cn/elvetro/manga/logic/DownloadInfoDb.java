/*
 * Stores one row per manga chapter download in the table that DownloadDbHelper creates, and reads
 * those rows back. A single instance is built eagerly when the class loads and keeps one writable
 * SQLiteDatabase for all calls. Most methods are synchronized on that instance, so their reads and
 * writes do not interleave. Where clauses select rows by mid, by the mid and cid pair, or by
 * status. Query methods map each row to a DownloadInfo by column position, and they return null
 * instead of an empty array when nothing matches.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadInfoDb {

    /**
     * Created during class initialisation, so DownloadDbHelper.init must already have run.
     * Otherwise DownloadDbHelper.getInstance() returns null and the constructor throws.
     */
    private static DownloadInfoDb _instance = new DownloadInfoDb();
    private SQLiteDatabase db = null;

    private DownloadInfoDb() {
        db = DownloadDbHelper.getInstance().getWritableDatabase();
    }


    public static DownloadInfoDb getInstance() {
        return _instance;
    }

    public synchronized boolean isReady() {
        return true;
    }

    /**
     * A null mangaName, chapterName or relaPath is left out of the values, so that column stays
     * NULL. Because mid and cid form the primary key, inserting an existing pair makes insert
     * return -1, and this method returns false.
     */
    public synchronized boolean insertDownload(int mid, int cid, int total,
                                               int pos, int status, String mangaName, String chapterName, int cate, String relaPath, int resType) {

        ContentValues values = new ContentValues();

        values.put("mid", mid);
        values.put("cid", cid);
        values.put("pos", pos);
        values.put("total", total);
        values.put("status", status);
        values.put("cate", cate);
        values.put("restype", resType);

        if (relaPath != null) values.put("relapath", relaPath);
        if (mangaName != null) values.put("mname", mangaName);
        if (chapterName != null) values.put("cname", chapterName);

        long id = db.insert("tbl_download_info", null, values);
        return (id != -1);
    }

    public synchronized boolean deleteByMid(int mid) {
        // Removes every chapter row of the manga. Returns false when no row had that mid.
        int nDeleteNum = db.delete("tbl_download_info", "mid=" + mid, null);
        return (nDeleteNum != 0);
    }

    public synchronized boolean deleteByMidAndCid(int mid, int cid) {
        int nDeleteNum = db.delete("tbl_download_info", "mid=" + mid + " and cid=" + cid, null);
        return (nDeleteNum != 0);
    }

    public synchronized boolean updateStatus(int mid, int cid, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        int count = db
                .update("tbl_download_info", values, "mid=" + mid + " and cid=" + cid, null);
        return (count != 0);
    }

    /**
     * A null relaPath leaves the stored path as it was. pos and total arrive as long but are read
     * back through getInt.
     */
    public synchronized boolean updateProgress(int mid, int cid, long pos,
                                               long total, int cate, String relaPath) {
        ContentValues values = new ContentValues();

        values.put("pos", pos);
        values.put("total", total);
        values.put("cate", cate);

        if (relaPath != null) {
            values.put("relapath", relaPath);
        }

        int count = db
                .update("tbl_download_info", values, "mid=" + mid + " and cid=" + cid, null);
        return (count != 0);
    }

    /**
     * Renames every row that has this mid, not just one chapter. A null name returns false without
     * touching the database.
     */
    public synchronized boolean updateMangaName(int mid, String mangaName) {
        if (mangaName == null)
            return false;

        ContentValues values = new ContentValues();
        values.put("mname", mangaName);
        int count = db.update("tbl_download_info", values, "mid=" + mid, null);
        return (count != 0);
    }

    public synchronized boolean updateRelaPath(int mid, int cid, String relaPath) {
        if (relaPath == null)
            return false;

        ContentValues values = new ContentValues();
        values.put("relapath", relaPath);
        int count = db.update("tbl_download_info", values,
                "mid=" + mid + " and cid=" + cid, null);
        return (count != 0);

    }

    public synchronized DownloadInfo[] queryAll(String query) {

        DownloadInfo[] infos = null;
        String orderBy = "";

        // A null query throws NullPointerException here. An empty one sorts by cid >> 16 and then
        // by cid; for example, cid 65536 gives 1 and cid 300 gives 0, so 300 comes first. Any
        // other string is used as the ORDER BY text as is.
        if (query.equals(""))
            orderBy = "cid >> 16 ASC, cid ASC";
        else
            orderBy = query;

        Cursor c = db.query("tbl_download_info", null, null, null, null, null, orderBy);

        // checkCursor needs at least one row and exactly 12 columns. An empty table therefore
        // yields null.
        if (checkCursor(c, 1, 12)) {
            infos = new DownloadInfo[c.getCount()];
            c.moveToFirst();

            int i = 0;
            while (!c.isAfterLast()) {
                infos[i++] = new DownloadInfo(c);
                c.moveToNext();
            }
        }

        if (c != null)
            c.close();

        return infos;
    }

    public synchronized DownloadInfo[] getInfosByMid(int mid) {
        DownloadInfo[] infos = null;
        // For status 3, min(abs(0), 1) is 0; for any other status, such as 4, it is min(1, 1),
        // which is 1. Sorting descending puts status 3 rows after all others, then orders by cid
        // within each group.
        String orderBy = String.format("min(abs(%s-3), 1) desc, ", "status") +
                "cid >> 16 ASC, cid ASC";
        Cursor c = db.query("tbl_download_info", null, "mid=" + mid, null,
                null, null, orderBy);

        if (checkCursor(c, 1, 12)) {
            infos = new DownloadInfo[c.getCount()];
            c.moveToFirst();

            int i = 0;
            while (!c.isAfterLast()) {
                infos[i++] = new DownloadInfo(c);
                c.moveToNext();
            }
        }

        if (c != null)
            c.close();

        return infos;
    }

    public synchronized DownloadInfo getInfo(int mid, int cid) {
        DownloadInfo info = null;

        Cursor c = db.query("tbl_download_info", null, "mid=" + mid + " and cid=" + cid,
                null, null, null, null);

        if (checkCursor(c, 1, 12)) {
            c.moveToFirst();
            info = new DownloadInfo(c);
        }

        if (c != null)
            c.close();

        return info;
    }

    public synchronized DownloadInfo[] getByStatus(int status) {
        DownloadInfo[] infos = null;
        // Rows come back oldest addtime first.
        Cursor c = db.query("tbl_download_info", null, "status="
                        + status, null, null, null, "addtime asc"
        );

        if (checkCursor(c, 1, 12)) {
            infos = new DownloadInfo[c.getCount()];
            c.moveToFirst();

            int i = 0;
            while (!c.isAfterLast()) {
                infos[i++] = new DownloadInfo(c);
                c.moveToNext();
            }
        }

        if (c != null)
            c.close();

        return infos;
    }

    public synchronized DownloadInfo[] getByMidAndStatus(int mid, int status) {
        DownloadInfo[] infos = null;

        Cursor c = db.query("tbl_download_info", null,
                "mid=" + mid + " and status=" + status, null, null, null,
                "addtime asc");

        if (checkCursor(c, 1, 12)) {
            infos = new DownloadInfo[c.getCount()];
            c.moveToFirst();

            int i = 0;
            while (!c.isAfterLast()) {
                infos[i++] = new DownloadInfo(c);
                c.moveToNext();
            }
        }

        if (c != null)
            c.close();

        return infos;
    }

    public synchronized DownloadInfo[] getWithRelaPath() {
        DownloadInfo[] infos = null;
        // Selects rows whose relapath is not NULL, including rows where it is an empty string.
        Cursor c = db.query("tbl_download_info", null, "relapath is not null", null, null, null, null);

        if (checkCursor(c, 1, 12)) {
            infos = new DownloadInfo[c.getCount()];
            c.moveToFirst();

            int i = 0;
            while (!c.isAfterLast()) {
                infos[i++] = new DownloadInfo(c);
                c.moveToNext();
            }
        }

        if (c != null)
            c.close();

        return infos;
    }

    //查询relapath为null的数据
    public synchronized DownloadInfo[] getWithoutRelaPath() {
    	DownloadInfo[] infos = null;
    	Cursor c = db.query("tbl_download_info", null, "relapath is null ",null,null,null,null);
    	
    	if (checkCursor(c, 1, 12)) {
            infos = new DownloadInfo[c.getCount()];
            c.moveToFirst();

            int i = 0;
            while (!c.isAfterLast()) {
                infos[i++] = new DownloadInfo(c);
                c.moveToNext();
            }
        }

        if (c != null)
            c.close();

        return infos;
    }


    /**
     * Inner class, so it is created through a DownloadInfoDb instance. It copies one row by column
     * position and skips position 7 (addtime) and position 10 (packcrc).
     */
    public class DownloadInfo {

        public int mid;
        public int cid;
        public int pos;
        public int total;
        public int status;
        public String mname;
        public String cname;
        public int cate;
        public String relaPath = "";
        public int resType;

        public DownloadInfo(Cursor c) {
            mid = c.getInt(0);
            cid = c.getInt(1);
            pos = c.getInt(2);
            total = c.getInt(3);
            mname = c.getString(4);
            cname = c.getString(5);
            status = c.getInt(6);
            cate = c.getInt(8);
            // Replaces the "" initial value; a NULL column gives null here.
            relaPath = c.getString(9);
            resType = c.getInt(11);
        }

    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Returns true when at least one row has this mid, using a bound argument instead of
     * concatenating it into the where clause. A null cursor counts as false.
     */
    public boolean hasEntries(int mid) {

        boolean r = false;
        Cursor c;
        String[] fields;
        fields = new String[1];
        fields[0] = "cid";
        String[] values;
        values = new String[1];
        values[0] = Integer.toString(mid);
        c = db.query("tbl_download_info", fields, "mid = ?", values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                r = true;
            }
        }
        if (c != null)
            c.close();
        return r;
    }

    /**
     * Returns false for a null cursor, for fewer than nMinCount rows, or for a column count other
     * than nColumnCount; for example, a table with 11 columns fails against 12.
     */
    protected boolean checkCursor(Cursor c, int nMinCount, int nColumnCount) {
        if (c == null || c.getCount() < nMinCount
                || c.getColumnCount() != nColumnCount)
            return false;
        return true;
    }

    /**
     * Sets status 4 on every row whose status is not 3. A mid of 0 covers all mangas; mid 7 gives
     * "status != 3 and mid=7". Returns false when no row changed.
     */
    public synchronized boolean markPaused(int mid) {
        ContentValues values = new ContentValues();
        values.put("status", 4);

        String whereClause = "status != 3";

        if (mid != 0) {
            whereClause = whereClause + " and mid=" + mid;
        }

        int count = db.update("tbl_download_info", values, whereClause, null);
        return (count != 0);
    }

}
