/*
 * Maps ArticlePic objects to rows of the ARTICLE_PIC table for greenDAO. Properties, createTable,
 * bindValues and readEntity share one six-column order. Each row holds a picture's path, the aid
 * of the article it belongs to, and an optional pid, url and thumbnail; ArticleStore finds and
 * deletes pictures by aid. Path and aid are required, and the other non-key columns may be NULL.
 */
package cn.elvetro.manga.md.db.editor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 

DAO for table ARTICLE_PIC.

*/
public class ArticlePicDao extends AbstractDao {

    public static final String TABLENAME = "ARTICLE_PIC";

    /**
     * Properties of entity ArticlePic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Aid is a primitive long and is bound on every write. Pid is an Integer and may be null.
         */
        public final static Property
            Id = new Property(0, Long.class, "id", true, "_id"),
            Path = new Property(1, String.class, "path", false, "PATH"),
            Aid = new Property(2, long.class, "aid", false, "AID"),
            Pid = new Property(3, Integer.class, "pid", false, "PID"),
            Pic_url = new Property(4, String.class, "pic_url", false, "PIC_URL"),
            Pic_thumb = new Property(5, String.class, "pic_thumb", false, "PIC_THUMB");
    }


    public ArticlePicDao(DaoConfig config, ArticleDaoSession daoSession) {
        super(config, daoSession);
    }

    public ArticlePicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * PATH and AID are NOT NULL. The link from AID to ARTICLE._id exists only through the queries
     * in ArticleStore, not through a table constraint.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_PIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PATH\" TEXT NOT NULL ," + // 1: path
                "\"AID\" INTEGER NOT NULL ," + // 2: aid
                "\"PID\" INTEGER," + // 3: pid
                "\"PIC_URL\" TEXT," + // 4: pic_url
                "\"PIC_THUMB\" TEXT);"); // 5: pic_thumb
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_PIC\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first leaves skipped optional positions NULL. Path is bound without a null check,
     * and Android's SQLiteStatement.bindString throws IllegalArgumentException for null, so an
     * ArticlePic needs a path before any insert or update.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object o) {
        ArticlePic entity = (ArticlePic) o;
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindString(2, entity.getPath());
 
        stmt.bindLong(3, entity.getAid());
 
        Integer pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(4, pid);
        }
 
        String pic_url = entity.getPicUrl();
        if (pic_url != null) {
            stmt.bindString(5, pic_url);
        }
 
        String pic_thumb = entity.getPicThumb();
        if (pic_thumb != null) {
            stmt.bindString(6, pic_thumb);
        }
    }
    
    /**
     * Must mirror the SQLiteStatement overload position for position.
     */
    @Override
    protected void bindValues(DatabaseStatement db, Object o) {
        ArticlePic entity = (ArticlePic) o;
        db.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            db.bindLong(1, id);
        }
 
        db.bindString(2, entity.getPath());
 
        db.bindLong(3, entity.getAid());
 
        Integer pid = entity.getPid();
        if (pid != null) {
            db.bindLong(4, pid);
        }
 
        String pic_url = entity.getPicUrl();
        if (pic_url != null) {
            db.bindString(5, pic_url);
        }
 
        String pic_thumb = entity.getPicThumb();
        if (pic_thumb != null) {
            db.bindString(6, pic_thumb);
        }
    }

    /**
     * Reads only _id at offset, returning null when it is NULL.
     */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Builds a new ArticlePic from the six columns starting at offset. Path and aid are read
        // without isNull checks because their columns are NOT NULL.
        ArticlePic entity = new ArticlePic(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2), // aid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // pid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pic_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // pic_thumb
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing ArticlePic using the same mapping as the constructor
     * form.
     */
    @Override
    protected void readEntity(Cursor cursor, Object o, int offset) {
        ArticlePic entity = (ArticlePic) o;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.getString(offset + 1));
        entity.setAid(cursor.getLong(offset + 2));
        entity.setPid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPicUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPicThumb(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected boolean hasKey(Object entity) {
        return getKey(entity) != null;
    }

    /**
     * True, so greenDAO writes each insert's rowid back through updateKeyAfterInsert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        ((ArticlePic) entity).setId(rowId);
        // Here the rowid equals _id, so it becomes the picture's id and is returned as the key.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Object getKey(Object o) {
        // A null entity gives a null key, so hasKey treats it as not stored.
        ArticlePic entity = (ArticlePic) o;
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
