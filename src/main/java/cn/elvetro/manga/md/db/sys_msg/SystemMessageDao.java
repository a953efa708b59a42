package cn.elvetro.manga.md.db.sys_msg;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import k.a.a.f_2;

/**
 * Persists SystemMessage rows in SYSTEM_MESSAGE, keyed by the entity's own int id rather than a
 * database-assigned row id.
 */
public class SystemMessageDao extends k.a.a.a<SystemMessage, Integer> {

  public static final String TABLENAME = "SYSTEM_MESSAGE";

  /**
   * Column descriptors; the first argument is the column's position in the cursor and in the
   * CREATE TABLE column list, so the binders and readers must keep this order.
   */
  public static class Properties {
    public final static f_2 Id = new f_2(0, int.class, "id", true, "id");
    public final static f_2 Title = new f_2(1, String.class, "title", false, "title");
    public final static f_2 Content = new f_2(2, String.class, "content", false, "content");
    public final static f_2 Time = new f_2(3, Date.class, "time", false, "time");
    public final static f_2 CtrlText = new f_2(4, String.class, "ctrlText", false, "ctrl_text");
    public final static f_2 CtrlType = new f_2(5, Integer.class, "ctrlType", false, "ctrl_type");
    public final static f_2 CtrlParam = new f_2(6, String.class, "ctrlParam", false, "ctrl_param");
    public final static f_2 Read = new f_2(7, Boolean.class, "read", false, "read");
    public final static f_2 Uid = new f_2(8, Integer.class, "uid", false, "uid");
  }


  public SystemMessageDao(k.a.a.i.a config, SystemMessageDaoSession daoSession) {
    super(config, daoSession);
  }

  /** @inheritdoc */
  @Override
  protected void c(SQLiteStatement stmt, SystemMessage entity) {
    // Bindings from the previous entity would otherwise stay on the reused statement, and a null
    // field would pick up another entity's value instead of binding NULL.
    stmt.clearBindings();
 
    // The id is a primitive int, so it is always bound; a new message defaults to 0 unless it is
    // given another id.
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
      // Dates are stored as epoch milliseconds, the same value the reader passes back to new
      // Date(long).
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
      // Booleans are stored as 1 or 0; the reader treats any nonzero value as true.
      stmt.bindLong(8, read ? 1L: 0L);
    }
 
    Integer uid = entity.getUid();
    if (uid != null) {
      stmt.bindLong(9, uid);
    }
  }

  /** Binds the entity's columns to the library's statement wrapper. */
  @Override
  protected void d(k.a.a.g.c_2 stmt, SystemMessage entity) {
    // Same binding as the SQLiteStatement variant; both must stay identical, since either path may
    // be used for an insert.
    stmt.c();
 
    stmt.a(1, entity.getId());
 
    String title = entity.getTitle();
    if (title != null) {
      stmt.b(2, title);
    }
 
    String content = entity.getContent();
    if (content != null) {
      stmt.b(3, content);
    }
 
    Date time = entity.getTime();
    if (time != null) {
      stmt.a(4, time.getTime());
    }
 
    String ctrlText = entity.getCtrlText();
    if (ctrlText != null) {
      stmt.b(5, ctrlText);
    }
 
    Integer ctrlType = entity.getCtrlType();
    if (ctrlType != null) {
      stmt.a(6, ctrlType);
    }
 
    String ctrlParam = entity.getCtrlParam();
    if (ctrlParam != null) {
      stmt.b(7, ctrlParam);
    }
 
    Boolean read = entity.getRead();
    if (read != null) {
      stmt.a(8, read ? 1L: 0L);
    }
 
    Integer uid = entity.getUid();
    if (uid != null) {
      stmt.a(9, uid);
    }
  }

  /** @inheritdoc */
  @Override
  public Integer v(Cursor cursor, int offset) {
    // The key is the first column, read at the caller's offset so that joined queries can place
    // this entity's columns anywhere in the row.
    return cursor.getInt(offset + 0);
  }    

  /** @inheritdoc */
  @Override
  public SystemMessage u(Cursor cursor, int offset) {
    // Column order here must match Properties and the CREATE TABLE statement; each nullable column
    // is checked first so that NULL stays null and is not read as 0 or false.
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
    
  /** @inheritdoc */
  @Override
  protected Integer A(SystemMessage entity, long rowId) {
    // The key is the entity's own id, so the SQLite row id from the insert is ignored.
    return entity.getId();
  }

  /** Returns the entity's key, or null for a null entity. */
  @Override
  public Integer l(SystemMessage entity) {
    if(entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }
}
