/*
 * Stores sync rows in the "tbl_sync" table, each holding a user id, manga id, chapter id, picture
 * index, action code and update time. open must succeed first: insertRecord and deleteRecords
 * return false when it did not, while updateRecord and the finders use the database directly.
 * Callers can group writes with beginTransaction, setTransactionSuccessful and endTransaction,
 * which map straight onto SQLiteDatabase.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncRecordDao {

    private SQLiteDatabase database = null;

    private SyncDbHelper dbHelper = null;

    public boolean open(Context context) {
        if (context == null) {
            return false;
        }

        // Each open builds a new helper for "tbl_sync"; getWritableDatabase creates the table on
        // first use through SyncDbHelper.onCreate.
        dbHelper = new SyncDbHelper(context, "tbl_sync");
        if (dbHelper != null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                database = null;
            }
        }

        return database != null;
    }

    /**
     * Closing the helper also closes the database it opened.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public boolean insertRecord(int uid, int mangaId, int chapterId, int pos, int action) {
        if (database == null) {
            return false;
        }

        ContentValues insertValues = new ContentValues();
        insertValues.put("uid", uid);
        insertValues.put("mid", mangaId);
        insertValues.put("cid", chapterId);
        insertValues.put("picidx", pos);
        insertValues.put("action", action);
        // updatetime is not set here, so the column default stamps the row with the current local
        // time; a result of -1 from insert means failure.
        long rowId = database.insert("tbl_sync", null, insertValues);

        return rowId != -1;
    }

    public void beginTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    /**
     * Ids must be non-null, and an empty array returns false. The ids go into OR clauses of up to
     * 50 terms each; e.g. 120 ids run 119 / 50 + 1 = 3 deletes with 50, 50 and 20 terms. The
     * result is true if any delete removed at least one row.
     */
    public boolean deleteRecords(int[] ids) {
        if (ids.length < 1 || database == null) {
            return false;
        }

        boolean deleted = false;
        int count = ids.length;
        String whereClause;
        int i = 0;
        for (int j = 0; j <= (count - 1) / 50; j++) {
            StringBuilder buffer = new StringBuilder();
            int index = 0;
            while (true) {
                if (index >= 50) {
                    break;
                }

                if (index > 0) {
                    buffer.append(" or ");
                }

                buffer.append("id = ");
                buffer.append(ids[i]);

                // i runs across all batches; breaking when it reaches the end of ids is what
                // leaves the last batch short.
                i++;
                if (i >= ids.length) {
                    break;
                }

                index++;
            }

            whereClause = buffer.toString();
            int deletedRows = database.delete("tbl_sync", whereClause, null);
            deleted = deletedRows != 0 || deleted;
        }

        return deleted;
    }

    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    /**
     * Returns only the first matching row, or null when none matches; columns are read by
     * position, in the order SyncDbHelper creates them.
     */
    public SyncRecord findRecord(int mangaId, int uid) {
        SyncRecord record = null;
        Cursor cursor = database.query("tbl_sync", null, "mid = " + mangaId + " and " + "uid = " + uid, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            record = new SyncRecord(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
            cursor.close();
        } else {
            cursor.close();
        }
        return record;
    }

    public SyncRecord[] findAllRecords() {
        Cursor cursor = database.query("tbl_sync", null, null, null, null, null, "updatetime asc");
        // Rows are read only when there is at least one and exactly seven columns; otherwise the
        // result is null, never an empty array.
        boolean succeed = cursor != null && cursor.getCount() >= 1 && cursor.getColumnCount() == 7;
        SyncRecord[] records = null;
        if (succeed) {
            int nRows = cursor.getCount();
            records = new SyncRecord[nRows];

            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                records[index] = new SyncRecord(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
                cursor.moveToNext();
                index++;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return records;
    }

    /**
     * Marks the open transaction so that endTransaction commits it; without this call,
     * endTransaction rolls the changes back.
     */
    public void setTransactionSuccessful() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    /**
     * Stamps the row with the current local time in the same text form as the column default, so
     * ordering by updatetime in findAllRecords stays consistent between inserted and updated rows.
     * It returns true even when no row matches; an SQLException gives false.
     */
    public boolean updateRecord(int uid, int mangaId, int chapterId, int pos) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_str = format.format(new Date(System.currentTimeMillis()));
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("UPDATE tbl_sync SET ");
        sqlBuilder.append("cid = ");
        sqlBuilder.append(chapterId);
        sqlBuilder.append(" , ");
        sqlBuilder.append("picidx = ");
        sqlBuilder.append(pos);
        sqlBuilder.append(", updatetime = '");
        sqlBuilder.append(date_str);
        sqlBuilder.append("' WHERE ");
        sqlBuilder.append("mid = ").append(mangaId);
        sqlBuilder.append(" and uid = ").append(uid);
        String sql = sqlBuilder.toString();

        boolean result = false;
        try {
            database.execSQL(sql);
            result = true;
        } catch (SQLException e) {

        }

        return result;
    }
}
