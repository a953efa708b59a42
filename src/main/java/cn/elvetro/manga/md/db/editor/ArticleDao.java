/*
 * Maps Article objects to rows of the ARTICLE SQLite table for greenDAO. The Properties ordinals,
 * the column order in createTable, the 1-based bind positions in bindValues and the cursor offsets
 * in readEntity all follow the same thirteen-column order, so adding or moving a column means
 * editing all four together. greenDAO calls bindValues on insert and update, readEntity and
 * readKey when loading rows, and updateKeyAfterInsert and getKey to keep the entity's id in step
 * with the row's _id. Dates are stored as epoch milliseconds.
 */
package cn.elvetro.manga.md.db.editor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 

DAO for table ARTICLE.

*/
public class ArticleDao extends AbstractDao {

    /**
     * Must match the table name written literally into the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's index relative to the cursor offset, and that index
         * plus one is its bind position. The last argument is the SQL column name. Only Id is
         * flagged as primary key, and it maps to _id.
         */
        public final static Property
            Id = new Property(0, Long.class, "id", true, "_id"),
            Uid = new Property(1, int.class, "uid", false, "UID"),
            Title = new Property(2, String.class, "title", false, "TITLE"),
            Content = new Property(3, String.class, "content", false, "CONTENT"),
            Status = new Property(4, int.class, "status", false, "STATUS"),
            Errorcode = new Property(5, Integer.class, "errorcode", false, "ERRORCODE"),
            Date = new Property(6, Date.class, "date", false, "DATE"),
            Type = new Property(7, String.class, "type", false, "TYPE"),
            Tag = new Property(8, String.class, "tag", false, "TAG"),
            Recom = new Property(9, String.class, "recom", false, "RECOM"),
            Original = new Property(10, Integer.class, "original", false, "ORIGINAL"),
            Source = new Property(11, String.class, "source", false, "SOURCE"),
            Source_url = new Property(12, String.class, "source_url", false, "SOURCE_URL");
    }


    /**
     * ArticleDaoSession passes a config copied for that session, so the identity scope belongs to
     * the session.
     */
    public ArticleDao(DaoConfig config, ArticleDaoSession daoSession) {
        super(config, daoSession);
    }

    public ArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false the statement fails if the table already exists, which is how the
     * open helper's onCreate calls it. _id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid
     * and is assigned when inserted as NULL. UID and STATUS are NOT NULL and hold the primitive
     * ints that bindValues binds unconditionally.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" INTEGER NOT NULL ," + // 1: uid
                "\"TITLE\" TEXT," + // 2: title
                "\"CONTENT\" TEXT," + // 3: content
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"ERRORCODE\" INTEGER," + // 5: errorcode
                "\"DATE\" INTEGER," + // 6: date
                "\"TYPE\" TEXT," + // 7: type
                "\"TAG\" TEXT," + // 8: tag
                "\"RECOM\" TEXT," + // 9: recom
                "\"ORIGINAL\" INTEGER," + // 10: original
                "\"SOURCE\" TEXT," + // 11: source
                "\"SOURCE_URL\" TEXT);"); // 12: source_url
    }

    /**
     * With ifExists false, dropping a table that does not exist fails.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE\"";
        db.execSQL(sql);
    }

    /**
     * Bindings are cleared first so values from a previously bound entity do not carry over, and
     * every position skipped below for a null field stays NULL. Example: id null, uid 7, status 0,
     * title "A" binds 7 at 2, "A" at 3 and 0 at 5, and leaves _id NULL so SQLite assigns it.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object o) {
        Article entity = (Article) o;
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getUid());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        stmt.bindLong(5, entity.getStatus());
 
        Integer errorcode = entity.getErrorcode();
        if (errorcode != null) {
            stmt.bindLong(6, errorcode);
        }
 
        // Stored as Date.getTime milliseconds; readEntity rebuilds the Date from the same long.
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(7, date.getTime());
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(9, tag);
        }
 
        String recom = entity.getRecom();
        if (recom != null) {
            stmt.bindString(10, recom);
        }
 
        Integer original = entity.getOriginal();
        if (original != null) {
            stmt.bindLong(11, original);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(12, source);
        }
 
        String source_url = entity.getSourceUrl();
        if (source_url != null) {
            stmt.bindString(13, source_url);
        }
    }
    
    /**
     * Same positions and null handling as the SQLiteStatement overload, through greenDAO's
     * Database wrapper; keep the two identical.
     */
    @Override
    protected void bindValues(DatabaseStatement db, Object o) {
        Article entity = (Article) o;
        db.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            db.bindLong(1, id);
        }
 
        db.bindLong(2, entity.getUid());
 
        String title = entity.getTitle();
        if (title != null) {
            db.bindString(3, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            db.bindString(4, content);
        }
 
        db.bindLong(5, entity.getStatus());
 
        Integer errorcode = entity.getErrorcode();
        if (errorcode != null) {
            db.bindLong(6, errorcode);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            db.bindLong(7, date.getTime());
        }
 
        String type = entity.getType();
        if (type != null) {
            db.bindString(8, type);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            db.bindString(9, tag);
        }
 
        String recom = entity.getRecom();
        if (recom != null) {
            db.bindString(10, recom);
        }
 
        Integer original = entity.getOriginal();
        if (original != null) {
            db.bindLong(11, original);
        }
 
        String source = entity.getSource();
        if (source != null) {
            db.bindString(12, source);
        }
 
        String source_url = entity.getSourceUrl();
        if (source_url != null) {
            db.bindString(13, source_url);
        }
    }

    /**
     * Reads only the key column at offset, giving null when _id is NULL, without building an
     * entity.
     */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Builds the entity from the thirteen columns starting at offset, so the row may begin
        // mid-cursor. Nullable columns go through isNull so NULL becomes null rather than 0. uid
        // and status are read directly as ints.
        Article entity = new Article(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // errorcode
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // date
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tag
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recom
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // original
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // source
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // source_url
        );
        return entity;
    }

    /**
     * Refills an existing Article in place with the same mapping as the constructor form above, so
     * the two must change together.
     */
    @Override
    protected void readEntity(Cursor cursor, Object o, int offset) {
        Article entity = (Article) o;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setErrorcode(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRecom(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOriginal(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSource(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSourceUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * A non-null id counts as already stored; greenDAO's save uses this to choose update over
     * insert.
     */
    @Override
    protected boolean hasKey(Object entity) {
        return getKey(entity) != null;
    }

    /**
     * Returning true makes greenDAO pass the new rowid to updateKeyAfterInsert after every insert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        ((Article) entity).setId(rowId);
        // Because _id aliases the rowid, the rowid SQLite reports is the article's id; it is set
        // on the entity above and returned as the key.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Object getKey(Object o) {
        // A null entity yields a null key instead of a cast failure, so hasKey(null) is false.
        Article entity = (Article) o;
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
