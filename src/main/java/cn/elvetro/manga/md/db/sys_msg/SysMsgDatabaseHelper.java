/*
 * Provides one shared open helper for sys_msg.db, which a holder class creates lazily from the
 * application context stored by setContext.
 */
package cn.elvetro.manga.md.db.sys_msg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SysMsgDatabaseHelper extends DaoMaster.OpenHelper {

    public static final String DB_NAME = "sys_msg.db";
    private static Context appContext;

    public static SysMsgDatabaseHelper getInstance() {
        return InstanceHolder.instance;
    }

    public SysMsgDatabaseHelper(Context context) {
        super(context, DB_NAME, null);
    }

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    // Created on the first getInstance() call, using the context set by setContext().
    private static class InstanceHolder {
        /**
         * setContext has to run before the first getInstance(). Otherwise the helper is built with
         * a null context, and the holder never builds it again.
         */
        private static SysMsgDatabaseHelper instance = new SysMsgDatabaseHelper(appContext);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
