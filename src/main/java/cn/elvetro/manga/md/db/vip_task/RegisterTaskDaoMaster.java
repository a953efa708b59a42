package cn.elvetro.manga.md.db.vip_task;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RegisterTaskDaoMaster extends AbstractDaoMaster {

  /**
   * Always opens at schema version 1; the CursorFactory argument is discarded.
   */
  public static abstract class RegisterTaskOpenHelper extends DatabaseOpenHelper {
    public RegisterTaskOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, null, 1);
    }
    
    /** Creates the tables for schema version 1. */
    @Override
    public void onCreate(Database db) {
      // Creates REGISTER_TASK on first open; the column order must match
      // RegisterTaskDao.Properties.
      Log.i("greenDAO", "Creating tables for schema version 1");
      db.execSQL("CREATE TABLE " + "\"REGISTER_TASK\" (" + //
          "\"id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
          "\"first_open\" INTEGER," + // 1: firstOpen
          "\"last_run\" INTEGER," + // 2: lastRun
          "\"vip_day_num\" INTEGER," + // 3: vipDayNum
          "\"vip_ticket_num\" INTEGER," + // 4: vipTicketNum
          "\"completed\" INTEGER," + // 5: completed
          "\"duration\" INTEGER," + // 6: duration
          "\"app_id\" INTEGER," + // 7: appId
          "\"app_pkg\" TEXT," + // 8: appPkg
          "\"app_logo\" TEXT," + // 9: appLogo
          "\"app_name\" TEXT," + // 10: appName
          "\"app_text\" TEXT," + // 11: appText
          "\"app_size\" INTEGER," + // 12: appSize
          "\"app_url\" TEXT);"); // 13: appUrl
      // Add Indexes
      String unique = "CREATE UNIQUE INDEX " + "IDX_REGISTER_TASK_id ON \"REGISTER_TASK\"" +
                      " (\"id\");";
      // Adds a unique index on id, which the primary key already keeps unique.
      db.execSQL(unique);
    }
    
  }

  public RegisterTaskDaoMaster(SQLiteDatabase db) {
    super(new StandardDatabase(db), 1);
    // Registers the DAO config that newSession later hands to each session.
    registerDaoClass(RegisterTaskDao.class);
  }

  public RegisterTaskDaoSession newSession() {
    return new RegisterTaskDaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public RegisterTaskDaoSession newSession(IdentityScopeType type) {
    return new RegisterTaskDaoSession(db, type, daoConfigMap);
  }

}
