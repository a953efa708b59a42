/*
 * Opens history.db, which holds reading history keyed by mid, and migrates older schema versions
 * up to version 4. The CREATE statement is built once in the constructor and reused by onCreate
 * and onUpgrade, so fresh and upgraded files end with the same columns. An upgrade renames the old
 * table to temp_t1, recreates it, copies the columns the old version had, then drops temp_t1. For
 * old versions up to 2 it also moves per-manga settings from preferences and ItemSettings into the
 * new columns. getInstance returns null until init has run.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class HistoryDbHelper extends SQLiteOpenHelper {
    /**
     * Null until init is called; each init call replaces the earlier instance.
     */
    private static HistoryDbHelper instance = null;
    /**
     * Static but assigned in the constructor, so it is set once any instance exists; every
     * statement in onUpgrade reads it.
     */
    private static String tableName = "";
    private String createSql = "";
    private Context context = null;

    /**
     * Carries the values moved out of preferences and ItemSettings for one manga during an upgrade
     * from version 2 or earlier.
     */
    class MangaHistoryItem {
        public int lastUpChapterId = 0;
        public int mangaId = 0;
        public int readMode = 0;
        public boolean upFlag = false;

        public MangaHistoryItem(int mid) {
            this.mangaId = mid;
        }
    }

    private HistoryDbHelper(Context context) {
        // Version 4: SQLiteOpenHelper calls onUpgrade when the file holds a lower version and
        // onCreate when it holds none.
        super(context, "history.db", null, 4);
        this.context = context;
        tableName = "tbl_manga_history";
        StringBuilder cs = new StringBuilder();
        cs.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        // mid is the primary key, so the table holds at most one row per manga.
        cs.append("mid").append(" INTEGER NOT NULL PRIMARY KEY, ");
        cs.append("mname").append(" VARCHAR(32)  NOT NULL, ");
        cs.append("cid").append(" INTEGER  NOT NULL, ");
        cs.append("cname").append(" VARCHAR(32)  NOT NULL, ");
        cs.append("clipid").append(" INTEGER  DEFAULT '0' NOT NULL,");
        cs.append("logoUrl").append(" VARCHAR(256)").append(" NOT NULL,");
        cs.append("cate").append(" INTEGER  DEFAULT '0' NOT NULL, ");
        cs.append("readmode").append(" INTEGER  DEFAULT '0' NOT NULL, ");
        // readtime, sorttime and lastuptime default to the local time of insertion.
        cs.append("readtime").append(" TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), ");
        cs.append("sorttime").append(" TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), ");
        cs.append("lastuptime").append(" TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), ");
        cs.append("lastupcid").append(" INTEGER  DEFAULT '0' NOT NULL,");
        cs.append("upflag").append(" INTEGER  DEFAULT '0' NOT NULL,");
        cs.append("type").append(" INTEGER DEFAULT '0' NOT NULL)");
        this.createSql = cs.toString();
    }

    public static HistoryDbHelper getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Uses the application context, so the singleton does not hold the caller's context.
        instance = new HistoryDbHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this run on a file that already has the table; any SQLException
            // is swallowed.
            db.execSQL(this.createSql);
        } catch (SQLException e) {
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the versions differ. Any SQLException below is caught at the end, which
        // skips every remaining step.
        if (oldVersion != newVersion) {
            StringBuilder renameSql = new StringBuilder();
            // Moving the old rows aside frees the name, so createSql can build the new layout
            // before the rows are copied back.
            renameSql.append("ALTER TABLE ").append(tableName).append(" RENAME TO ").append("temp_t1");
            try {
                db.execSQL(renameSql.toString());
                db.execSQL(this.createSql);
                StringBuilder recoverSql = new StringBuilder();
                // From version 3, every column except type is copied, so type takes its default of
                // 0.
                if (oldVersion == 3) {
                    recoverSql.append("insert into ").append(tableName).append(" ( ");
                    recoverSql.append("mid").append(", ");
                    recoverSql.append("mname").append(", ");
                    recoverSql.append("cid").append(", ");
                    recoverSql.append("cname").append(", ");
                    recoverSql.append("clipid").append(", ");
                    recoverSql.append("logoUrl").append(", ");
                    recoverSql.append("cate").append(", ");
                    recoverSql.append("readtime").append(" ");
                    recoverSql.append(", ").append("readmode");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("sorttime");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("lastuptime");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("lastupcid");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("upflag").append(" )");
                    recoverSql.append(" select ");
                    recoverSql.append("mid").append(", ");
                    recoverSql.append("mname").append(", ");
                    recoverSql.append("cid").append(", ");
                    recoverSql.append("cname").append(", ");
                    recoverSql.append("clipid").append(", ");
                    recoverSql.append("logoUrl").append(", ");
                    recoverSql.append("cate").append(", ");
                    recoverSql.append("readtime").append(" ");
                    recoverSql.append(", ").append("readmode");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("sorttime");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("lastuptime");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("lastupcid");
                    recoverSql.append(" ").append(", ");
                    recoverSql.append("upflag");
                    recoverSql.append(" from ").append("temp_t1");
                    db.execSQL(recoverSql.toString());
                } else if (oldVersion == 2) {
                    recoverSql.append("insert into ").append(tableName).append(" ( ");
                    recoverSql.append("mid").append(", ");
                    recoverSql.append("mname").append(", ");
                    recoverSql.append("cid").append(", ");
                    recoverSql.append("cname").append(", ");
                    recoverSql.append("clipid").append(", ");
                    recoverSql.append("logoUrl").append(", ");
                    recoverSql.append("cate").append(", ");
                    recoverSql.append("readtime").append(") ");
                    recoverSql.append(" select ");
                    recoverSql.append("mid").append(", ");
                    recoverSql.append("mname").append(", ");
                    recoverSql.append("cid").append(", ");
                    recoverSql.append("cname").append(", ");
                    recoverSql.append("clipid").append(", ");
                    recoverSql.append("logoUrl").append(", ");
                    recoverSql.append("cate").append(", ");
                    recoverSql.append("lasttime");
                    recoverSql.append(" from ").append("temp_t1");
                    db.execSQL(recoverSql.toString());
                } else if (oldVersion == 1) {
                    recoverSql.append("insert into ").append(tableName).append(" ( ");
                    recoverSql.append("mid").append(", ");
                    recoverSql.append("mname").append(", ");
                    recoverSql.append("cid").append(", ");
                    recoverSql.append("cname").append(", ");
                    recoverSql.append("clipid").append(", ");
                    recoverSql.append("logoUrl").append(", ");
                    recoverSql.append("readtime").append(") ");
                    recoverSql.append(" select ");
                    recoverSql.append("mid").append(", ");
                    recoverSql.append("mname").append(", ");
                    recoverSql.append("cid").append(", ");
                    recoverSql.append("cname").append(", ");
                    recoverSql.append("clipid").append(", ");
                    recoverSql.append("logoUrl").append(", ");
                    recoverSql.append("lasttime");
                    recoverSql.append(" from ").append("temp_t1");
                    StringBuilder updateCateSql_on = new StringBuilder();
                    updateCateSql_on.append("UPDATE ").append(tableName).append(" SET ").append("cate");
                    updateCateSql_on.append(" = ").append(65537).append(" ");
                    updateCateSql_on.append(" WHERE ").append("cname").append(" !='' ");
                    StringBuilder updateCateSql_off = new StringBuilder();
                    updateCateSql_off.append("UPDATE ").append(tableName).append(" SET ").append("cate");
                    updateCateSql_off.append(" = ").append(65536).append(" ");
                    updateCateSql_off.append(" WHERE ").append("cname").append(" ='' ");
                    // The copy must run before both UPDATEs, which only touch rows already in the
                    // new table.
                    db.execSQL(recoverSql.toString());
                    db.execSQL(updateCateSql_on.toString());
                    db.execSQL(updateCateSql_off.toString());
                }
                StringBuilder s = new StringBuilder();
                // Reached only when every earlier statement succeeded. For an old version other
                // than 1 to 3, no rows were copied, so the old rows go away with temp_t1.
                s.append("DROP TABLE ").append("temp_t1");
                db.execSQL(s.toString());
                // Versions 1 and 2 kept read mode, the update flag and the last update chapter
                // outside the table; these steps copy them into the new columns.
                if (oldVersion <= 2) {
                    String tbName = tableName;
                    Cursor c = db.query(tbName, null, null, null, null, null, null);
                    MangaHistoryItem[] list = null;
                    if (c != null) {
                        // One slot per row. An empty table gives a zero-length array, so the loop
                        // and transaction below run with nothing to do.
                        list = new MangaHistoryItem[c.getCount()];
                        // ItemSettings needs the context before isFlagSet and getLevel are called.
                        ItemSettings.INSTANCE.setContext(this.context);
                        c.moveToFirst();
                        int i = 0;
                        while (!c.isAfterLast()) {
                            // Column 0 is mid, the first column in createSql.
                            list[i] = new MangaHistoryItem(c.getInt(0));
                            // Read mode was stored under "readmode" followed by the id, so mid 42
                            // reads "readmode42"; a missing key gives 0.
                            list[i].readMode = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).getInt(String.format("%s%d", "readmode", Integer.valueOf(list[i].mangaId)), 0);
                            list[i].upFlag = ItemSettings.INSTANCE.isFlagSet(list[i].mangaId);
                            list[i].lastUpChapterId = ItemSettings.INSTANCE.getLevel(list[i].mangaId);
                            c.moveToNext();
                            i++;
                        }
                        c.close();
                    }
                    if (list != null) {
                        int[] mids = new int[list.length];
                        // The row updates commit together when setTransactionSuccessful is
                        // followed by endTransaction.
                        db.beginTransaction();
                        int index = 0;
                        for (MangaHistoryItem item : list) {
                            int nextIndex = index + 1;
                            // mids collects the ids in table order for the clean-up calls after
                            // the loop.
                            mids[index] = item.mangaId;
                            // upflag is stored as 1 or 0, and lastuptime is set to the string '0'
                            // for every migrated row.
                            String updateSql = "UPDATE " + tbName + " SET " + "readmode" + " = " + item.readMode + ", " + "lastupcid" + " = " + item.lastUpChapterId + ", " + "upflag" + " = " + (item.upFlag ? 1 : 0) + ", " + "lastuptime" + " = '" + 0 + "' " + " WHERE " + "mid" + " = " + item.mangaId;
                            db.execSQL(updateSql);
                            index = nextIndex;
                        }
                        // Passes the migrated ids to AppPrefs to clear their download flags.
                        AppPrefs.getInstance().clearDownloadFlags(this.context, mids);
                        SharedPreferences.Editor perferences_editor = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).edit();
                        // The readmode keys are removed now that the table holds those values;
                        // commit writes the change synchronously.
                        for (int mid : mids) {
                            perferences_editor.remove(String.format("%s%d", "readmode", Integer.valueOf(mid)));
                        }
                        perferences_editor.commit();
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                }
            } catch (SQLException e) {
            }
        }
    }
}
