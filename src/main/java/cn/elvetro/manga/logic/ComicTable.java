/*
 * Reads and writes rows with mname, cname, picid and lrtime columns in one SQLite table named at
 * construction. open has to succeed before any query or write, since those use the database field
 * directly. Lookups return a ComicRecord, or null when no row matches or the row does not have
 * exactly four columns.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ComicTable {

    protected String tableName = null;
    private LocalDbHelper dbHelper = null;
    private SQLiteDatabase database = null;
    /**
     * lrtime is written as fixed-width text in this pattern, so ordering by lrtime desc in
     * findLatestByName sorts newest first.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public class ComicRecord {
        public String mangaName = "";
        public String chapterName = "";
        public int picId = 0;
    }

    public ComicTable(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Inserts with picid 0 and does not set lrtime; returns false when SQLite reports -1.
     */
    public boolean insertRecord(String mangaName, String chapterName) {
        ContentValues values = new ContentValues();

        values.put("mname", mangaName);
        values.put("cname", chapterName);
        values.put("picid", 0);
        long ret = database.insert(tableName, null, values);

        return (ret != -1);
    }

    // 方法允许返回false, 有可能打开或创建数据库操作失败
    public boolean open(Context context) {

        dbHelper = new LocalDbHelper(context, tableName);
        try {
            database = dbHelper.getWritableDatabase();
            if (database == null) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException ex) {
            // database is reset so a failed open leaves no handle behind.
            database = null;

            return false;
        }
    }

    /**
     * Closes the helper; the database field keeps its old reference, so open has to run again
     * before further queries.
     */
    public void close() {

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public ComicRecord findLatestByName(String name) {
        ComicRecord record = null;

        // The LIKE pattern is built from name and the % wildcard, ordered by newest lrtime and
        // limited to one row.
        Cursor cursor = database.query(tableName, null, "mname like ?",
                new String[] { ui.ActivityLauncher.concat(name, "%") }, null, null, "lrtime desc", "1");
        // Requires at least one row and exactly four columns; columns 0, 1 and 2 fill mangaName,
        // chapterName and picId.
        if (isValidCursor(cursor, 1, 4)) {
            record = new ComicRecord();
            cursor.moveToFirst();
            record.mangaName = cursor.getString(0);
            record.chapterName = cursor.getString(1);
            record.picId = cursor.getInt(2);
            cursor.getString(3);
        }

        if (cursor != null)
            cursor.close();

        return record;
    }

    /**
     * Exact match on mname; when several rows match, the first row the cursor returns is used.
     */
    public ComicRecord findByName(String name) {
        ComicRecord record = null;

        Cursor cursor = database.query(tableName, null, "mname = ? ",
                new String[] { name }, null, null, null);
        if (isValidCursor(cursor, 1, 4)) {
            record = new ComicRecord();
            cursor.moveToFirst();
            record.mangaName = cursor.getString(0);
            record.chapterName = cursor.getString(1);
            record.picId = cursor.getInt(2);
            cursor.getString(3);
        }

        if (cursor != null)
            cursor.close();

        return record;
    }

    /**
     * More rows than rowCount still pass, but any column count other than columnCount fails even
     * when rows exist.
     */
    protected boolean isValidCursor(Cursor cursor, int rowCount, int columnCount) {
        if (cursor != null && cursor.getCount() >= rowCount
                && cursor.getColumnCount() == columnCount) {
            return true;
        }

        return false;
    }

    /**
     * Sets cname, picid and lrtime to the current time for rows with this mname. Returns false
     * only on SQLException, so matching no row still returns true.
     */
    public boolean updateRecord(String mangaName, String chapterName, int picId) {
        boolean ret = true;
        ContentValues values = new ContentValues();

        values.put("cname", chapterName);
        values.put("picid", picId);
        values.put("lrtime", dateFormat.format(new Date()));

        try {
            database.update(tableName, values, "mname = ? ",
                    new String[] { mangaName });
        } catch (SQLException ex) {
            ret = false;
        }

        return ret;
    }

}
