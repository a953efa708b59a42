/*
 * Opens sys_msg.db through one shared helper instance, created lazily the first time the holder
 * class is used.
 */
package cn.elvetro.manga.md.db.sys_msg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SystemMessageDatabaseHelper extends SystemMessageDaoMaster.SystemMessageOpenHelper {
    public static final int VERSION = 0;
    private static Context appContext;

    static class InstanceHolder {
        /**
         * Takes appContext as it stands at that moment, so setAppContext must run before the first
         * SystemMessageManager is built.
         */
        static SystemMessageDatabaseHelper instance = new SystemMessageDatabaseHelper(appContext);
    }

    public SystemMessageDatabaseHelper(Context context) {
        super(context, "sys_msg.db", null);
    }

    public static void setAppContext(Context context){
        appContext = context.getApplicationContext();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
