package cn.elvetro.manga.md.db.buka;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "ARTICLE_MESSAGE".
*/
public class ArticleMessageDao extends k.a.a.a {

    public static final String TABLENAME = "ARTICLE_MESSAGE";

    /**
     * Properties of entity ArticleMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Maps to "_id", the autoincrementing key, and not to AID; several messages can share one
         * aid.
         */
        public final static k.a.a.f_2 Id = new k.a.a.f_2(0, Long.class, "id", true, "_id");
        public final static k.a.a.f_2 Uid = new k.a.a.f_2(1, Integer.class, "uid", false, "UID");
        public final static k.a.a.f_2 Aid = new k.a.a.f_2(2, Integer.class, "aid", false, "AID");
        public final static k.a.a.f_2 Type = new k.a.a.f_2(3, Integer.class, "type", false, "TYPE");
        public final static k.a.a.f_2 Title = new k.a.a.f_2(4, String.class, "title", false, "TITLE");
        public final static k.a.a.f_2 Count = new k.a.a.f_2(5, Integer.class, "count", false, "COUNT");
        /**
         * Later code compares this value to decide whether a stored message is replaced.
         */
        public final static k.a.a.f_2 Update = new k.a.a.f_2(6, Long.class, "update", false, "UPDATE");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean type.
         */
        public final static k.a.a.f_2 NewMessage = new k.a.a.f_2(7, Boolean.class, "newMessage", false, "NEW_MESSAGE");
    }


    public ArticleMessageDao(k.a.a.i.a config, DaoSession daoSession) {
        super(config, daoSession);
    }


    /**
     * Copies the row id assigned on insert back into the entity so that later saves update the
     * row.
     */
    @Override
    protected Object A(Object entity, long rowId) {
        ((ArticleMessage) entity).setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object l(Object entity) {
        ArticleMessage articleMessage = (ArticleMessage) entity;

        // A null id means the entity has not been inserted yet.
        return articleMessage != null ? articleMessage.getId() : null;
    }
    
    /** @inheritdoc */
    @Override    
    protected void c(SQLiteStatement stmt, Object entity) {
        // Every column is nullable, so only non-null fields are bound and the rest stay NULL after
        // clearing.
        stmt.clearBindings();
 
        ArticleMessage articleMessage = (ArticleMessage) entity;

        // A null id leaves the "_id" column unbound, so SQLite assigns a new rowid.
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
            // true binds as 1 and false as 0, which matches the getShort() != 0 read in u.
            stmt.bindLong(8, newMessage ? 1L: 0L);
        }
    }


    /** @inheritdoc */
    @Override    
    protected void d(k.a.a.g.c_2 stmt, Object entity) {
        // Mirrors c on the wrapped statement; keep both methods in the same order.
        stmt.c();
 
        ArticleMessage articleMessage = (ArticleMessage) entity;

        Long id = articleMessage.getId();
        if (id != null) {
            stmt.a(1, id);
        }
 
        Integer uid = articleMessage.getUid();
        if (uid != null) {
            stmt.a(2, uid.intValue());
        }
 
        Integer aid = articleMessage.getAid();
        if (aid != null) {
            stmt.a(3, aid.intValue());
        }
 
        Integer type = articleMessage.getType();
        if (type != null) {
            stmt.a(4, type.intValue());
        }
 
        String title = articleMessage.getTitle();
        if (title != null) {
            stmt.b(5, title);
        }
 
        Integer count = articleMessage.getCount();
        if (count != null) {
            stmt.a(6, count.intValue());
        }
 
        Long update = articleMessage.getUpdate();
        if (update != null) {
            stmt.a(7, update.longValue());
        }
 
        Boolean newMessage = articleMessage.getNewMessage();
        if (newMessage != null) {
            stmt.a(8, newMessage ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Object u(Cursor cursor, int offset) {
        // Each column is null-checked so that a NULL column stays null and does not become 0 or
        // false.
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
     
    /** @inheritdoc */
    @Override
    public Object v(Cursor cursor, int offset) {
        // Returns null when "_id" is NULL, unlike ArticleLikeDao.v.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }
    
}
