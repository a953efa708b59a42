/*
 * Writes one record into the database through a prepared insert statement shared by the store. The
 * record binds itself with D, then the insert is executed. Any failure, including a missing
 * statement or a null record, is printed or skipped and never thrown.
 */
package app.download.db;

import android.database.sqlite.SQLiteStatement;

import com.ss.android.socialbase.downloader.g.c_2;

class SaveRecordTask implements Runnable {

    final DownloadDbManager store;

    final c_2 record;

    SaveRecordTask(DownloadDbManager store, c_2 record) {
        this.store = store;
        this.record = record;
    }

    @Override
    public void run() {
        try {
            SQLiteStatement statement = store.insertStatements.getStatement();
            if (record != null && statement != null) {
                try {
                    // Holding the statement's lock keeps binding and executing together, so anyone
                    // else locking the same statement cannot mix in its own values.
                    synchronized (statement) {
                        record.D(statement);
                        statement.executeInsert();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
