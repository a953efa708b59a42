/*
 * Maps RegisterTask objects to the fourteen-column REGISTER_TASK table for the greenDAO framework.
 * Each Properties ordinal n sets the statement bind index n+1 and the cursor position offset+n.
 * The property list, the CREATE TABLE column order, both bindValues methods and both readEntity
 * methods must therefore list columns in the same order. The caller-supplied int id is the INTEGER
 * PRIMARY KEY and doubles as the SQLite row id. Dates are stored as epoch milliseconds, completed
 * as 1 or 0, and each null field as a NULL column that reads back as null.
 */
package cn.elvetro.manga.md.db.vip_task;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

public class RegisterTaskDao extends AbstractDao<RegisterTask, Integer> {

  public static final String TABLENAME = "REGISTER_TASK";

  public static class Properties {
    /**
     * Only Id is the primary key; every other property is a nullable wrapper type.
     */
    public final static Property Id = new Property(0, int.class, "id", true, "id");
    /**
     * Date properties map to INTEGER columns holding epoch milliseconds.
     */
    public final static Property FirstOpen = new Property(1, Date.class, "firstOpen", false, "first_open");
    public final static Property LastRun = new Property(2, Date.class, "lastRun", false, "last_run");
    public final static Property VipDayNum = new Property(3, Integer.class, "vipDayNum", false, "vip_day_num");
    public final static Property VipTicketNum = new Property(4, Integer.class, "vipTicketNum", false, "vip_ticket_num");
    public final static Property Completed = new Property(5, Boolean.class, "completed", false, "completed");
    public final static Property Duration = new Property(6, Integer.class, "duration", false, "duration");
    public final static Property AppId = new Property(7, Integer.class, "appId", false, "app_id");
    public final static Property AppPkg = new Property(8, String.class, "appPkg", false, "app_pkg");
    public final static Property AppLogo = new Property(9, String.class, "appLogo", false, "app_logo");
    public final static Property AppName = new Property(10, String.class, "appName", false, "app_name");
    public final static Property AppText = new Property(11, String.class, "appText", false, "app_text");
    public final static Property AppSize = new Property(12, Integer.class, "appSize", false, "app_size");
    public final static Property AppUrl = new Property(13, String.class, "appUrl", false, "app_url");
  }


  public RegisterTaskDao(DaoConfig config, RegisterTaskDaoSession daoSession) {
    super(config, daoSession);
  }

  public RegisterTaskDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    // With true, both the table and its index are skipped if already present; with false, an
    // existing one makes the CREATE statement fail.
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    db.execSQL("CREATE TABLE " + constraint + "\"REGISTER_TASK\" (" + //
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
    String unique = "CREATE UNIQUE INDEX " + constraint + "IDX_REGISTER_TASK_id ON \"REGISTER_TASK\"" +
                    " (\"id\");";
    // Runs after the table exists, with the same existence prefix as the table statement.
    db.execSQL(unique);
  }

  public static void dropTable(Database db, boolean ifExists) {
    // Without IF EXISTS, dropping an absent table is an error.
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGISTER_TASK\"";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, RegisterTask entity) {
    // Clearing is needed because the compiled statement is reused: null fields below are skipped
    // rather than bound, and only a cleared slot becomes NULL instead of holding the prior task's
    // value.
    stmt.clearBindings();
 
    // The primitive id is always bound; a task never given an id is stored under key 0.
    stmt.bindLong(1, entity.getId());
 
    Date firstOpen = entity.getFirstOpen();
    if (firstOpen != null) {
      // Example: a Date 1.5 seconds past the epoch is bound as 1500.
      stmt.bindLong(2, firstOpen.getTime());
    }
 
    Date lastRun = entity.getLastRun();
    if (lastRun != null) {
      stmt.bindLong(3, lastRun.getTime());
    }
 
    Integer vipDayNum = entity.getVipDayNum();
    if (vipDayNum != null) {
      stmt.bindLong(4, vipDayNum);
    }
 
    Integer vipTicketNum = entity.getVipTicketNum();
    if (vipTicketNum != null) {
      stmt.bindLong(5, vipTicketNum);
    }
 
    Boolean completed = entity.getCompleted();
    if (completed != null) {
      // true becomes 1 and false 0; null leaves the column NULL.
      stmt.bindLong(6, completed ? 1L: 0L);
    }
 
    Integer duration = entity.getDuration();
    if (duration != null) {
      stmt.bindLong(7, duration);
    }
 
    Integer appId = entity.getAppId();
    if (appId != null) {
      stmt.bindLong(8, appId);
    }
 
    String appPkg = entity.getAppPkg();
    if (appPkg != null) {
      stmt.bindString(9, appPkg);
    }
 
    String appLogo = entity.getAppLogo();
    if (appLogo != null) {
      stmt.bindString(10, appLogo);
    }
 
    String appName = entity.getAppName();
    if (appName != null) {
      stmt.bindString(11, appName);
    }
 
    String appText = entity.getAppText();
    if (appText != null) {
      stmt.bindString(12, appText);
    }
 
    Integer appSize = entity.getAppSize();
    if (appSize != null) {
      // Bind indexes run from 1 to 14, one above each property ordinal; appSize has ordinal 12 and
      // binds at 13.
      stmt.bindLong(13, appSize);
    }
 
    String appUrl = entity.getAppUrl();
    if (appUrl != null) {
      stmt.bindString(14, appUrl);
    }
  }

  /** Binds the entity's columns to the library's statement wrapper. */
  @Override
  protected void bindValues(DatabaseStatement stmt, RegisterTask entity) {
    // Mirrors the SQLiteStatement version column for column through the library's statement type;
    // a column added to one must be added to the other.
    stmt.clearBindings();
 
    stmt.bindLong(1, entity.getId());
 
    Date firstOpen = entity.getFirstOpen();
    if (firstOpen != null) {
      stmt.bindLong(2, firstOpen.getTime());
    }
 
    Date lastRun = entity.getLastRun();
    if (lastRun != null) {
      stmt.bindLong(3, lastRun.getTime());
    }
 
    Integer vipDayNum = entity.getVipDayNum();
    if (vipDayNum != null) {
      stmt.bindLong(4, vipDayNum);
    }
 
    Integer vipTicketNum = entity.getVipTicketNum();
    if (vipTicketNum != null) {
      stmt.bindLong(5, vipTicketNum);
    }
 
    Boolean completed = entity.getCompleted();
    if (completed != null) {
      stmt.bindLong(6, completed ? 1L: 0L);
    }
 
    Integer duration = entity.getDuration();
    if (duration != null) {
      stmt.bindLong(7, duration);
    }
 
    Integer appId = entity.getAppId();
    if (appId != null) {
      stmt.bindLong(8, appId);
    }
 
    String appPkg = entity.getAppPkg();
    if (appPkg != null) {
      stmt.bindString(9, appPkg);
    }
 
    String appLogo = entity.getAppLogo();
    if (appLogo != null) {
      stmt.bindString(10, appLogo);
    }
 
    String appName = entity.getAppName();
    if (appName != null) {
      stmt.bindString(11, appName);
    }
 
    String appText = entity.getAppText();
    if (appText != null) {
      stmt.bindString(12, appText);
    }
 
    Integer appSize = entity.getAppSize();
    if (appSize != null) {
      stmt.bindLong(13, appSize);
    }
 
    String appUrl = entity.getAppUrl();
    if (appUrl != null) {
      stmt.bindString(14, appUrl);
    }
  }

  /** Returns the entity's own id after an insert. */
  @Override
  protected Integer updateKeyAfterInsert(RegisterTask entity, long rowId) {
    // rowId is ignored because in an INTEGER PRIMARY KEY table it equals the id the entity already
    // carries.
    return entity.getId();
  }
  
  /** @inheritdoc */
  @Override
  public Integer getKey(RegisterTask entity) {
    // Boxes the primitive id, so only a null task yields a null key.
    if(entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }
  
  /** @inheritdoc */
  @Override
  public RegisterTask readEntity(Cursor cursor, int offset) {
    // offset is where this entity's columns start, letting the same mapping read a row embedded in
    // a wider cursor. Each nullable column is tested with isNull first, since getInt, getLong and
    // getShort return primitives and cannot express NULL.
    RegisterTask entity = new RegisterTask( //
        cursor.getInt(offset + 0), // id
        cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // firstOpen
        cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // lastRun
        cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // vipDayNum
        cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // vipTicketNum
        cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // completed
        cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // duration
        cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // appId
        cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // appPkg
        cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appLogo
        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // appName
        cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // appText
        cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // appSize
        cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // appUrl
    );
    return entity;
  }

  @Override
  protected void readEntity(Cursor cursor, RegisterTask entity, int offset) {
    // Overwrites every stored field of an existing object in place, using the same offsets as the
    // constructor form.
    entity.setId(cursor.getInt(offset + 0));
    entity.setFirstOpen(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
    entity.setLastRun(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
    entity.setVipDayNum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    entity.setVipTicketNum(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    // Any non-zero stored value reads back as true, so 1 and 0 round-trip to true and false.
    entity.setCompleted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    entity.setDuration(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    entity.setAppId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    entity.setAppPkg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setAppLogo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    entity.setAppName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    entity.setAppText(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setAppSize(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
    entity.setAppUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
  }

  @Override
  protected boolean hasKey(RegisterTask entity) {
    // True for every non-null task, since getKey only returns null for a null task.
    return getKey(entity) != null;
  }

  @Override
  protected boolean isEntityUpdateable() {
    return true;
  }
   
  /** @inheritdoc */
  @Override
  public Integer readKey(Cursor cursor, int offset) {
    // Reads the NOT NULL id column as the key.
    return cursor.getInt(offset + 0);
  }    
}
