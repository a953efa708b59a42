/*
 * Wraps the ad record SQLite database as one shared helper, so initialize must run before
 * getInstance, which otherwise returns null. Creation makes tbl_ad_record with a key of id plus
 * update_time. On any version change, the upgrade renames the old table, recreates it, copies rows
 * over only when coming from version 1, then drops the renamed copy.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "advertisement.db";
    private static final int  DATABASE_VERSION= 2;
    private String createSql = "";

    private static AdDatabaseHelper instance = null;
    public static AdDatabaseHelper getInstance() {
        return instance;
    }
    public static void initialize(Context context) {
        // Keeps the application context rather than the caller's, so the shared helper does not
        // hold onto a shorter-lived context.
        instance = new AdDatabaseHelper(context.getApplicationContext());
    }

    private AdDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The composite key lets one ad id hold a separate row for each distinct update_time.
        createSql = "create table if not exists tbl_ad_record ( id integer not null , display integer not null default(0), click integer not null default(0)," +
                "type integer, update_time integer not null, "+
                "primary key(id,update_time))";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(createSql);
        } catch (SQLException e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) return;
        try {
            String sSql;
            sSql = "ALTER TABLE tbl_ad_record RENAME TO temp_t1";
            db.execSQL(sSql);

            // Rebuilds the table under its original name with the current schema now that the old
            // rows sit in temp_t1.
            db.execSQL(createSql);

            // Carry the old records over from the renamed table
            if (oldVersion == 1) {
                sSql = "insert into tbl_ad_record ( id, display, click, type, update_time ) " +
                        " select id, display, click, type, update_time from " +
                        "temp_t1";
                db.execSQL(sSql);
            }

            sSql = "DROP TABLE IF EXISTS temp_t1";
            db.execSQL(sSql);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
