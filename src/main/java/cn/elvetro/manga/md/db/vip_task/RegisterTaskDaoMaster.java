/*
 * Entry point for the register task schema: wraps a raw SQLite handle, registers the single DAO
 * class at schema version 1 and hands out sessions, each with its own DAO. The nested abstract
 * helper creates the table when the database file is new and leaves version changes to a subclass.
 */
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

  public static abstract class RegisterTaskOpenHelper extends DatabaseOpenHelper {
    public RegisterTaskOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, null, 1);
    }
    
    /** Creates the tables for schema version 1. */
    @Override
    public void onCreate(Database db) {
      Log.i("greenDAO", "Creating tables for schema version 1");
      RegisterTaskDao.createTable(db, false);
    }
    
  }

  public RegisterTaskDaoMaster(SQLiteDatabase db) {
    super(new StandardDatabase(db), 1);
    registerDaoClass(RegisterTaskDao.class);
  }

  public RegisterTaskDaoSession newSession() {
    // The no-argument form uses a session-wide identity scope; the other form lets the caller
    // choose.
    return new RegisterTaskDaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public RegisterTaskDaoSession newSession(IdentityScopeType type) {
    return new RegisterTaskDaoSession(db, type, daoConfigMap);
  }

}
