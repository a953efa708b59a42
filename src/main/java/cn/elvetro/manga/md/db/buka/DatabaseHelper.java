/*
 * Opens buka.db through greenDAO's OpenHelper as a lazily created singleton. init must run before
 * the first access to DatabaseHolder.INSTANCE, because the holder builds the helper from whatever
 * context is stored at that moment.
 */
package cn.elvetro.manga.md.db.buka;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper extends DaoMaster.OpenHelper {

    private static Context context;

    static class DatabaseHolder {
        static DatabaseHelper INSTANCE = new DatabaseHelper(context);
    }

    DatabaseHelper(Context context) {
        super(context, "buka.db", null);
    }

    public static void init(Context _context) {
        context = _context.getApplicationContext();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static final int DEFAULT_FLAG = 0;
}
