/*
 * Opens the "syncinfo.db" SQLite database at version 1 and, when the database is first created,
 * builds one sync table whose name comes from the constructor. The name is kept in a static field,
 * so the most recently constructed helper decides which table onCreate builds.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SyncDbHelper extends SQLiteOpenHelper {

    private static final String dbName = "syncinfo.db";

    private static final int dbVersion = 1;

    private static String tableName = null;

    public SyncDbHelper(Context context, String table) {
        super(context, dbName, null, dbVersion);

        tableName = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns, in the order readers rely on: id, uid, mid, cid, picidx (default 0), action,
        // and updatetime, which defaults to the local time as text in "YYYY-MM-DD HH:MM:SS" form.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ");
        sqlBuilder.append(tableName).append(" ( ");
        sqlBuilder.append("id").append(" integer PRIMARY KEY autoincrement, ");
        sqlBuilder.append("uid").append(" integer not null, ");
        sqlBuilder.append("mid").append(" integer not null, ");
        sqlBuilder.append("cid").append(" integer not null, ");
        sqlBuilder.append("picidx").append(" integer not null default(0), ");
        sqlBuilder.append("action").append(" integer not null, ");
        sqlBuilder.append("updatetime").append(" timestamp not null default(datetime('now', 'localtime'))");
        sqlBuilder.append(")");
        String sql = sqlBuilder.toString();

        // A failing CREATE is swallowed, so database creation still completes without the table.
        try {
            db.execSQL(sql);
        } catch (SQLException e) {

        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Empty at version 1; raising dbVersion would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
