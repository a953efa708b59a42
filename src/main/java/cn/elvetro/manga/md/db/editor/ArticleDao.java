package cn.elvetro.manga.md.db.editor;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 

DAO for table ARTICLE.

*/
public class ArticleDao extends k.a.a.a {

    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's first argument is its column position in the cursor and the CREATE TABLE
         * order; binding slots are that position plus one, so reordering here means reordering
         * every bind and read below.
         */
        public final static k.a.a.f_2
            Id = new k.a.a.f_2(0, Long.class, "id", true, "_id"),
            Uid = new k.a.a.f_2(1, int.class, "uid", false, "UID"),
            Title = new k.a.a.f_2(2, String.class, "title", false, "TITLE"),
            Content = new k.a.a.f_2(3, String.class, "content", false, "CONTENT"),
            Status = new k.a.a.f_2(4, int.class, "status", false, "STATUS"),
            Errorcode = new k.a.a.f_2(5, Integer.class, "errorcode", false, "ERRORCODE"),
            Date = new k.a.a.f_2(6, Date.class, "date", false, "DATE"),
            Type = new k.a.a.f_2(7, String.class, "type", false, "TYPE"),
            Tag = new k.a.a.f_2(8, String.class, "tag", false, "TAG"),
            Recom = new k.a.a.f_2(9, String.class, "recom", false, "RECOM"),
            Original = new k.a.a.f_2(10, Integer.class, "original", false, "ORIGINAL"),
            Source = new k.a.a.f_2(11, String.class, "source", false, "SOURCE"),
            Source_url = new k.a.a.f_2(12, String.class, "source_url", false, "SOURCE_URL");
    }


    public ArticleDao(k.a.a.i.a config, ArticleDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void c(SQLiteStatement stmt, Object o) {
        Article entity = (Article) o;
        // Clearing first is needed because null fields are skipped, not bound as null; without it
        // a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite assigns the INTEGER PRIMARY KEY itself on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // uid and status are primitives and always bound, matching their NOT NULL columns.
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
 
        // Dates are stored as epoch milliseconds, e.g. 1.5 seconds past the epoch is stored as
        // 1500.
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
     * Mirrors the SQLiteStatement binder above through the wrapper statement; both must change
     * together.
     */
    @Override
    protected void d(k.a.a.g.c_2 db, Object o) {
        Article entity = (Article) o;
        db.c();
 
        Long id = entity.getId();
        if (id != null) {
            db.a(1, id);
        }
 
        db.a(2, entity.getUid());
 
        String title = entity.getTitle();
        if (title != null) {
            db.b(3, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            db.b(4, content);
        }
 
        db.a(5, entity.getStatus());
 
        Integer errorcode = entity.getErrorcode();
        if (errorcode != null) {
            db.a(6, errorcode);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            db.a(7, date.getTime());
        }
 
        String type = entity.getType();
        if (type != null) {
            db.b(8, type);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            db.b(9, tag);
        }
 
        String recom = entity.getRecom();
        if (recom != null) {
            db.b(10, recom);
        }
 
        Integer original = entity.getOriginal();
        if (original != null) {
            db.a(11, original);
        }
 
        String source = entity.getSource();
        if (source != null) {
            db.b(12, source);
        }
 
        String source_url = entity.getSourceUrl();
        if (source_url != null) {
            db.b(13, source_url);
        }
    }

    @Override
    public Object v(Cursor cursor, int offset) {
        // Reads only the key column, returning null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Object u(Cursor cursor, int offset) {
        // Arguments follow the constructor order of Article, which is the same as the column
        // order; nullable columns are checked with isNull so absent values come back as null
        // rather than 0.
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
    
    /** @inheritdoc */
    @Override
    protected Object A(Object entity, long rowId) {
        ((Article) entity).setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Object l(Object o) {
        // A null entity yields a null key instead of throwing.
        Article entity = (Article) o;
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
