package cn.elvetro.manga.md.db.sys_msg;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SystemMessageDaoMaster extends AbstractDaoMaster {

  /**
   * Opens the database at schema version 1; the factory argument is ignored and null is passed on.
   */
  public static abstract class SystemMessageOpenHelper extends DatabaseOpenHelper {
    public SystemMessageOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, null, 1);
    }
    
    /** Creates the tables for schema version 1. */
    @Override
    public void onCreate(Database db) {
      // Creates the SYSTEM_MESSAGE table on first open; the column order matches the indexes in
      // SystemMessageDao.Properties.
      Log.i("greenDAO", "Creating tables for schema version 1");
      db.execSQL("CREATE TABLE " + "\"SYSTEM_MESSAGE\" (" + //
          "\"id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
          "\"title\" TEXT," + // 1: title
          "\"content\" TEXT," + // 2: content
          "\"time\" INTEGER," + // 3: time
          "\"ctrl_text\" TEXT," + // 4: ctrlText
          "\"ctrl_type\" INTEGER," + // 5: ctrlType
          "\"ctrl_param\" TEXT," + // 6: ctrlParam
          "\"read\" INTEGER," + // 7: read
          "\"uid\" INTEGER);"); // 8: uid
      // Adds a unique index on id next to the primary key, which already makes id unique.
      String unique = "CREATE UNIQUE INDEX "
              + "IDX_SYSTEM_MESSAGE_id ON \"SYSTEM_MESSAGE\" (\"id\");";
      db.execSQL(unique);
    }
    
  }

  public SystemMessageDaoMaster(SQLiteDatabase db) {
    super(new StandardDatabase(db), 1);
    // Registers the DAO so that newSession can find its config in the map.
    registerDaoClass(SystemMessageDao.class);
  }

  public SystemMessageDaoSession newSession() {
    return new SystemMessageDaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public SystemMessageDaoSession newSession(IdentityScopeType type) {
    return new SystemMessageDaoSession(db, type, daoConfigMap);
  }

}
