/*
 * Entry point for the system message schema: wraps a raw SQLite handle, registers the single DAO
 * class at schema version 1 and hands out sessions, each with its own DAO. The nested abstract
 * helper creates the table when the database file is new and leaves version changes to its
 * subclass.
 */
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

  public static abstract class SystemMessageOpenHelper extends DatabaseOpenHelper {
    public SystemMessageOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, null, 1);
    }
    
    /** Creates the tables for schema version 1. */
    @Override
    public void onCreate(Database db) {
      Log.i("greenDAO", "Creating tables for schema version 1");
      SystemMessageDao.createTable(db, false);
    }
    
  }

  public SystemMessageDaoMaster(SQLiteDatabase db) {
    super(new StandardDatabase(db), 1);
    registerDaoClass(SystemMessageDao.class);
  }

  public SystemMessageDaoSession newSession() {
    // The no-argument form uses a session-wide identity scope; the manager passes None instead.
    return new SystemMessageDaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public SystemMessageDaoSession newSession(IdentityScopeType type) {
    return new SystemMessageDaoSession(db, type, daoConfigMap);
  }

}
