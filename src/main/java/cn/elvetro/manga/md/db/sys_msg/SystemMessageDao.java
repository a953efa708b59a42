/*
 * Maps SystemMessage objects to the SYSTEM_MESSAGE table for the greenDAO framework. Property
 * ordinals fix the column order, which must match across the CREATE TABLE statement, both
 * bindValues methods and both readEntity methods. The key is the caller-supplied int id, declared
 * INTEGER PRIMARY KEY, so the SQLite row id and the message id are the same number. Dates travel
 * as epoch milliseconds and booleans as 1 or 0, and a null field is written as NULL and read back
 * as null.
 */
package cn.elvetro.manga.md.db.sys_msg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.Property;

public class SystemMessageDao extends AbstractDao<SystemMessage, Integer> {

  public static final String TABLENAME = "SYSTEM_MESSAGE";

  public static class Properties {
    /**
     * Ordinal n gives bind index n+1 in bindValues and cursor position offset+n in readEntity.
     */
    public final static Property Id = new Property(0, int.class, "id", true, "id");
    public final static Property Title = new Property(1, String.class, "title", false, "title");
    public final static Property Content = new Property(2, String.class, "content", false, "content");
    public final static Property Time = new Property(3, Date.class, "time", false, "time");
    public final static Property CtrlText = new Property(4, String.class, "ctrlText", false, "ctrl_text");
    public final static Property CtrlType = new Property(5, Integer.class, "ctrlType", false, "ctrl_type");
    public final static Property CtrlParam = new Property(6, String.class, "ctrlParam", false, "ctrl_param");
    public final static Property Read = new Property(7, Boolean.class, "read", false, "read");
    public final static Property Uid = new Property(8, Integer.class, "uid", false, "uid");
  }


  public SystemMessageDao(DaoConfig config, SystemMessageDaoSession daoSession) {
    super(config, daoSession);
  }

  public SystemMessageDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    // The same prefix goes to the index statement below, so one flag governs both.
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_MESSAGE\" (" + //
        "\"id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
        "\"title\" TEXT," + // 1: title
        "\"content\" TEXT," + // 2: content
        "\"time\" INTEGER," + // 3: time
        "\"ctrl_text\" TEXT," + // 4: ctrlText
        "\"ctrl_type\" INTEGER," + // 5: ctrlType
        "\"ctrl_param\" TEXT," + // 6: ctrlParam
        "\"read\" INTEGER," + // 7: read
        "\"uid\" INTEGER);"); // 8: uid
    String unique = "CREATE UNIQUE INDEX " + constraint
            + "IDX_SYSTEM_MESSAGE_id ON \"SYSTEM_MESSAGE\" (\"id\");";
    db.execSQL(unique);
  }

  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_MESSAGE\"";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected void bindValues(SQLiteStatement stmt, SystemMessage entity) {
    // Clearing is needed because the compiled statement is reused: null fields below are skipped
    // rather than bound, and only a cleared slot becomes NULL instead of keeping the previous
    // message's value.
    stmt.clearBindings();
 
    stmt.bindLong(1, entity.getId());
 
    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(2, title);
    }
 
    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(3, content);
    }
 
    Date time = entity.getTime();
    if (time != null) {
      // Epoch milliseconds; a Date one second past the epoch is stored as 1000.
      stmt.bindLong(4, time.getTime());
    }
 
    String ctrlText = entity.getCtrlText();
    if (ctrlText != null) {
      stmt.bindString(5, ctrlText);
    }
 
    Integer ctrlType = entity.getCtrlType();
    if (ctrlType != null) {
      stmt.bindLong(6, ctrlType);
    }
 
    String ctrlParam = entity.getCtrlParam();
    if (ctrlParam != null) {
      stmt.bindString(7, ctrlParam);
    }
 
    Boolean read = entity.getRead();
    if (read != null) {
      // Stored as 1 or 0; reading turns any non-zero value back into true.
      stmt.bindLong(8, read ? 1L: 0L);
    }
 
    Integer uid = entity.getUid();
    if (uid != null) {
      stmt.bindLong(9, uid);
    }
  }

  /** Binds the entity's columns to the library's statement wrapper. */
  @Override
  protected void bindValues(DatabaseStatement stmt, SystemMessage entity) {
    // Mirrors the SQLiteStatement form column for column; a column added to one needs the same
    // line in the other.
    stmt.clearBindings();
 
    stmt.bindLong(1, entity.getId());
 
    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(2, title);
    }
 
    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(3, content);
    }
 
    Date time = entity.getTime();
    if (time != null) {
      stmt.bindLong(4, time.getTime());
    }
 
    String ctrlText = entity.getCtrlText();
    if (ctrlText != null) {
      stmt.bindString(5, ctrlText);
    }
 
    Integer ctrlType = entity.getCtrlType();
    if (ctrlType != null) {
      stmt.bindLong(6, ctrlType);
    }
 
    String ctrlParam = entity.getCtrlParam();
    if (ctrlParam != null) {
      stmt.bindString(7, ctrlParam);
    }
 
    Boolean read = entity.getRead();
    if (read != null) {
      stmt.bindLong(8, read ? 1L: 0L);
    }
 
    Integer uid = entity.getUid();
    if (uid != null) {
      stmt.bindLong(9, uid);
    }
  }

  /** @inheritdoc */
  @Override
  public Integer readKey(Cursor cursor, int offset) {
    // The id column is NOT NULL, so a real row always yields a key.
    return cursor.getInt(offset + 0);
  }    

  /** @inheritdoc */
  @Override
  public SystemMessage readEntity(Cursor cursor, int offset) {
    // offset marks where this entity's columns start, so the mapping also reads a row that begins
    // partway through a wider cursor. isNull is checked first because getInt, getLong and getShort
    // return primitives and cannot express NULL.
    SystemMessage entity = new SystemMessage( //
        cursor.getInt(offset + 0), // id
        cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1), // title
        cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2), // content
        cursor.isNull(offset + 3) ? null: new Date(cursor.getLong(offset + 3)), // time
        cursor.isNull(offset + 4) ? null: cursor.getString(offset + 4), // ctrlText
        cursor.isNull(offset + 5) ? null: cursor.getInt(offset + 5), // ctrlType
        cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6), // ctrlParam
        cursor.isNull(offset + 7) ? null: cursor.getShort(offset + 7) != 0, // read
        cursor.isNull(offset + 8) ? null: cursor.getInt(offset + 8) // uid
    );
    return entity;
  }

  @Override
  protected void readEntity(Cursor cursor, SystemMessage entity, int offset) {
    // Refreshes an existing object in place; extra keeps whatever it held.
    entity.setId(cursor.getInt(offset + 0));
    entity.setTitle(cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1));
    entity.setContent(cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2));
    entity.setTime(cursor.isNull(offset + 3) ? null: new Date(cursor.getLong(offset + 3)));
    entity.setCtrlText(cursor.isNull(offset + 4) ? null: cursor.getString(offset + 4));
    entity.setCtrlType(cursor.isNull(offset + 5) ? null: cursor.getInt(offset + 5));
    entity.setCtrlParam(cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6));
    entity.setRead(cursor.isNull(offset + 7) ? null: cursor.getShort(offset + 7) != 0);
    entity.setUid(cursor.isNull(offset + 8) ? null: cursor.getInt(offset + 8));
  }

  @Override
  protected boolean hasKey(SystemMessage entity) {
    // getKey boxes the primitive id, so this is true for any non-null entity, even one whose id is
    // still 0.
    return getKey(entity) != null;
  }

  @Override
  protected boolean isEntityUpdateable() {
    return true;
  }
    
  /** @inheritdoc */
  @Override
  protected Integer updateKeyAfterInsert(SystemMessage entity, long rowId) {
    // rowId is not needed: with id as INTEGER PRIMARY KEY, SQLite stores the id itself as the row
    // id.
    return entity.getId();
  }

  /** Returns the entity's key, or null for a null entity. */
  @Override
  public Integer getKey(SystemMessage entity) {
    if(entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }
}
