/*
 * Opens statcache.db at version 1 and creates tbl_stat_cache, where stat entries wait with a page,
 * content, type and insertion time. getInstance returns null until init has run.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatCacheDbHelper extends SQLiteOpenHelper {
    private static StatCacheDbHelper instance = null;

    private StatCacheDbHelper(Context context) {
        super(context, "statcache.db", null, 1);
    }

    public static StatCacheDbHelper getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new StatCacheDbHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // StatCacheStore.queryAllStats reads the columns by index in this order (id, page,
            // content, type, addtime) and checks for exactly five. addtime defaults to local time.
            // A failure is swallowed and leaves no table.
            db.execSQL("create table if not exists tbl_stat_cache ( id integer not null primary key autoincrement, page varchar(32 ) not null, content varchar(2048), type integer not null default(0), addtime timestamp not null default(datetime('now', 'localtime')))");
        } catch (SQLException e) {
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * There is nothing to migrate at version 1, so an upgrade leaves the file as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
