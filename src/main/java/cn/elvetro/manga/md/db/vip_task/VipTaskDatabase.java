/*
 * Open helper for the "vip_task.db" file, reached as one lazily created instance through
 * InstanceHolder. onUpgrade does nothing, so a version change leaves existing tables as they are.
 */
package cn.elvetro.manga.md.db.vip_task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class VipTaskDatabase extends RegisterTaskDaoMaster.RegisterTaskOpenHelper {

  public static final int VERSION = 0;

  private static Context appContext;


  VipTaskDatabase(Context context) {
    super(context, "vip_task.db", null);
  }

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  static class InstanceHolder {

    /**
     * Built the first time the holder is accessed, using whatever appContext init had stored by
     * then; a later init call does not change it.
     */
    static VipTaskDatabase instance = new VipTaskDatabase(appContext);
  }
}
