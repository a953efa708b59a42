// Stand-in for the ByteDance ad-download SDK's record database (app.download.db): the "downloader" table of downloader.db, one row per download record, in the columns that com.ss.android.socialbase.downloader.g.c_2 reads and binds.
package app.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.g.c_2;

import java.util.List;

public class DownloadDbManager {
    static SQLiteDatabase database;

    final InsertStatements insertStatements = new InsertStatements();
    boolean restored;

    private final Context context;
    private SparseArray records;
    private SparseArray otherRecords;

    // Holds the one prepared insert that every SaveRecordTask shares.
    class InsertStatements {
        private SQLiteStatement statement;

        synchronized SQLiteStatement getStatement() {
            if (statement == null) {
                ensureReady();
                statement = database.compileStatement("INSERT OR REPLACE INTO downloader (_id, url, savePath, name, status, curBytes) VALUES (?, ?, ?, ?, ?, ?)");
            }
            return statement;
        }
    }

    public DownloadDbManager(Context context) {
        this.context = context.getApplicationContext();
    }

    synchronized void ensureReady() {
        if (database == null) {
            database = context.openOrCreateDatabase("downloader.db", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS downloader (_id INTEGER PRIMARY KEY, url TEXT, savePath TEXT, name TEXT, status INTEGER, curBytes INTEGER)");
        }
    }

    // Deletes the rows of the records that were cleaned.
    static void cleanRecords(DownloadDbManager manager, List records) {
        for (Object record : records) {
            database.delete("downloader", "_id = ?", new String[]{String.valueOf(((c_2) record).N1())});
        }
    }

    // Moves each record whose id changed from its old row to a row under its new id.
    static void restoreRecords(DownloadDbManager manager, List cleaned, List cleanedIds, SparseArray oldIds, SparseArray records, SparseArray otherRecords) {
        SQLiteStatement statement = manager.insertStatements.getStatement();
        for (int i = 0; i < oldIds.size(); i++) {
            c_2 record = (c_2) oldIds.valueAt(i);
            database.delete("downloader", "_id = ?", new String[]{String.valueOf(oldIds.keyAt(i))});
            synchronized (statement) {
                record.D(statement);
                statement.executeInsert();
            }
        }
    }

    void updateCaches(SparseArray records, SparseArray otherRecords) {
        this.records = records;
        this.otherRecords = otherRecords;
    }
}
