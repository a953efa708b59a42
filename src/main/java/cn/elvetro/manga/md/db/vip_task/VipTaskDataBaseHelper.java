/*
 * Supplies a single open helper for vip_task.db. Because the constructor is private, getInstance
 * is the only way to get it, and a holder class creates the instance lazily from the context
 * stored by setContext.
 */
package cn.elvetro.manga.md.db.vip_task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class VipTaskDataBaseHelper extends DaoMaster.OpenHelper {

    private static Context appContext;

    public static VipTaskDataBaseHelper getInstance() {
        return InstanceHolder.instance;
    }

    private VipTaskDataBaseHelper(Context context) {
        super(context, "vip_task.db", null);
    }

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    // Created on the first getInstance() call, using the context set by setContext().
    private static class InstanceHolder {
        private static VipTaskDataBaseHelper instance = new VipTaskDataBaseHelper(appContext);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
