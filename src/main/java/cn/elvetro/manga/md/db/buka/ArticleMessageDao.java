/*
 * Maps ArticleMessage entities to the ARTICLE_MESSAGE table for greenDAO. Every field, the key
 * included, is nullable on the entity side: bindValues leaves a null field unbound so it is
 * written as NULL, and readEntity checks isNull before each read so NULL comes back as null. A
 * property's ordinal is its cursor offset, and that ordinal plus one is its bind index.
 * Properties, createTable, both bindValues methods and both readEntity methods must therefore list
 * the columns in the same order. Booleans are stored as the integers 1 and 0.
 */
package cn.elvetro.manga.md.db.buka;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "ARTICLE_MESSAGE".
*/
public class ArticleMessageDao extends AbstractDao {

    public static final String TABLENAME = "ARTICLE_MESSAGE";

    /**
     * Properties of entity ArticleMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, not ID; with INTEGER PRIMARY KEY AUTOINCREMENT SQLite
         * assigns it from a counter that never reuses a value, not even one from a deleted row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Integer.class, "uid", false, "UID");
        public final static Property Aid = new Property(2, Integer.class, "aid", false, "AID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Count = new Property(5, Integer.class, "count", false, "COUNT");
        /**
         * ArticleMessageManager compares and sorts by this value to decide which message is newer.
         */
        public final static Property Update = new Property(6, Long.class, "update", false, "UPDATE");
        /**
         * Stored in an INTEGER column as 1 or 0; NULL is still possible and reads back as null.
         */
        public final static Property NewMessage = new Property(7, Boolean.class, "newMessage", false, "NEW_MESSAGE");
    }


    public ArticleMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes the statement do nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every identifier is double-quoted; this is needed at least for UPDATE, which is an SQL
        // keyword and would not otherwise parse as a column name.
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" INTEGER," + // 1: uid
                "\"AID\" INTEGER," + // 2: aid
                "\"TYPE\" INTEGER," + // 3: type
                "\"TITLE\" TEXT," + // 4: title
                "\"COUNT\" INTEGER," + // 5: count
                "\"UPDATE\" INTEGER," + // 6: update
                "\"NEW_MESSAGE\" INTEGER);"); // 7: newMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_MESSAGE\"");
    }


    /**
     * Called after an insert with the row id SQLite assigned; since _id is an INTEGER PRIMARY KEY
     * it equals that row id, so the entity receives its generated key.
     */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        ((ArticleMessage) entity).setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        ArticleMessage articleMessage = (ArticleMessage) entity;

        // Unlike ArticleLikeDao, the key is a nullable Long, so an entity that was never inserted
        // has no key and hasKey returns false for it.
        return articleMessage != null ? articleMessage.getId() : null;
    }
    
    /** @inheritdoc */
    @Override    
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // Clearing is needed because any field may be skipped when null; without it, a skipped
        // index would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        ArticleMessage articleMessage = (ArticleMessage) entity;

        Long id = articleMessage.getId();
        if (id != null) {
            // Leaving id unbound when it is null inserts NULL into _id, which makes SQLite
            // generate the key.
            stmt.bindLong(1, id);
        }
 
        Integer uid = articleMessage.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid.intValue());
        }
 
        Integer aid = articleMessage.getAid();
        if (aid != null) {
            stmt.bindLong(3, aid.intValue());
        }
 
        Integer type = articleMessage.getType();
        if (type != null) {
            stmt.bindLong(4, type.intValue());
        }
 
        String title = articleMessage.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        Integer count = articleMessage.getCount();
        if (count != null) {
            stmt.bindLong(6, count.intValue());
        }
 
        Long update = articleMessage.getUpdate();
        if (update != null) {
            stmt.bindLong(7, update.longValue());
        }
 
        Boolean newMessage = articleMessage.getNewMessage();
        if (newMessage != null) {
            // Example: TRUE binds 1, FALSE binds 0, and null leaves NEW_MESSAGE as NULL.
            stmt.bindLong(8, newMessage ? 1L: 0L);
        }
    }


    /** @inheritdoc */
    @Override    
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        // Mirrors the SQLiteStatement bindValues on the wrapped statement; keep both methods in the same order.
        stmt.clearBindings();
 
        ArticleMessage articleMessage = (ArticleMessage) entity;

        Long id = articleMessage.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer uid = articleMessage.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid.intValue());
        }
 
        Integer aid = articleMessage.getAid();
        if (aid != null) {
            stmt.bindLong(3, aid.intValue());
        }
 
        Integer type = articleMessage.getType();
        if (type != null) {
            stmt.bindLong(4, type.intValue());
        }
 
        String title = articleMessage.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        Integer count = articleMessage.getCount();
        if (count != null) {
            stmt.bindLong(6, count.intValue());
        }
 
        Long update = articleMessage.getUpdate();
        if (update != null) {
            stmt.bindLong(7, update.longValue());
        }
 
        Boolean newMessage = articleMessage.getNewMessage();
        if (newMessage != null) {
            stmt.bindLong(8, newMessage ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the same code works when this entity's columns
        // start partway through a wider cursor row; a stored 1 or 0 in NEW_MESSAGE becomes TRUE or
        // FALSE, and NULL becomes null.
        ArticleMessage entity = new ArticleMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // aid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // count
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // update
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // newMessage
        ); 
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Object o, int offset) {
        // Refills an existing object in place with the same conversions as the constructing
        // readEntity, overwriting every field including id.
        ArticleMessage entity = (ArticleMessage) o;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setNewMessage(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected boolean hasKey(Object entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
     
    /** @inheritdoc */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        // Returns null when "_id" is NULL, unlike ArticleLikeDao.readKey.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }
    
}
