/*
 * Adds, lists, counts and removes rows of tbl_stat_cache through the helper's writable database.
 * Each row maps to a QueryParams: path to page, query to content, and type to type.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import java.util.LinkedList;
import java.util.List;

public class StatCacheStore {
    private SQLiteDatabase db = null;

    public StatCacheStore() {
        this.db = StatCacheDbHelper.getInstance().getWritableDatabase();
    }

    public boolean insertStat(QueryParams qp) {
        // Returns false when there is no database, and also when insert reports -1 for a failed
        // row.
        if (this.db == null) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("page", qp.path);
        contentValues.put("content", qp.query);
        contentValues.put("type", Integer.valueOf(qp.type));
        if (this.db.insert("tbl_stat_cache", null, contentValues) != -1) {
            return true;
        }
        return false;
    }

    public List<QueryParams> queryAllStats() {
        LinkedList<QueryParams> list = new LinkedList<>();
        Cursor cursor = this.db.query("tbl_stat_cache", null, null, null, null, null, null);
        // Rows are read only when the table has at least one row and exactly the five columns it
        // is created with; otherwise the list comes back empty.
        if (cursor != null && cursor.getCount() >= 1 && cursor.getColumnCount() == 5) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Arguments follow column order: id, page, content, type, addtime.
                list.add(new QueryParams(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public int countStats() {
        // Stays -1 if the num column is absent.
        int count = -1;
        Cursor cursor = this.db.rawQuery("select count(*) as num from tbl_stat_cache", null);
        cursor.moveToFirst();
        int dataNum = cursor.getColumnIndex("num");
        if (dataNum != -1) {
            count = cursor.getInt(dataNum);
        }
        cursor.close();
        return count;
    }

    public void deleteStats(List<QueryParams> stats) {
        for (QueryParams qp : stats) {
            // Each entry's code is used as the id of the row to delete.
            int id = qp.code;
            try {
                this.db.delete("tbl_stat_cache", "id=" + id, null);
            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
