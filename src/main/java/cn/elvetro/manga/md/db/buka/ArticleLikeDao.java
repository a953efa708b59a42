package cn.elvetro.manga.md.db.buka;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "ARTICLE_LIKE".
*/
public class ArticleLikeDao extends k.a.a.a {

    /**
     * Table name must match the CREATE TABLE statement in DaoMaster.SchemaHelper.
     */
    public static final String TABLENAME = "ARTICLE_LIKE";

    /**
     * Properties of entity ArticleLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The property ordinal is the cursor column offset used in u and v, and the bind index
         * minus one in c and d.
         */
        public final static k.a.a.f_2 Aid = new k.a.a.f_2(0, long.class, "aid", true, "AID");
        /**
         * Integer rather than int, so a row with a NULL STATE reads back as null.
         */
        public final static k.a.a.f_2 State = new k.a.a.f_2(1, Integer.class, "state", false, "STATE");
    }


    public ArticleLikeDao(k.a.a.i.a config, DaoSession daoSession) {
        super(config, daoSession);
    }


    /**
     * The new row id is written into aid, which is both the key and the article id.
     */
    @Override
    protected Object A(Object entity, long rowId) {
        ((ArticleLike) entity).setAid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object l(Object entity) {
        ArticleLike articleLike = (ArticleLike) entity;

        // Boxes the primitive aid; a null entity yields a null key.
        return articleLike != null ? Long.valueOf(articleLike.getAid()) : null;
    }
    
    /** @inheritdoc */
    @Override    
    protected void c(SQLiteStatement stmt, Object entity) {
        // Clears earlier bindings so a NULL STATE is not left holding the previous row's value.
        stmt.clearBindings();
 
        ArticleLike articleLike = (ArticleLike) entity;

    // aid is primitive, so it is always bound; an unset aid binds 0.
    stmt.bindLong(1, articleLike.getAid());
 
        Integer state = articleLike.getState();
        if (state != null) {
            stmt.bindLong(2, state.intValue());
        }
    }


    /** @inheritdoc */
    @Override    
    protected void d(k.a.a.g.c_2 stmt, Object entity) {
        // Same binding order as the SQLiteStatement overload; the indexes must stay in step with
        // the column order.
        stmt.c();
 
        ArticleLike articleLike = (ArticleLike) entity;

    stmt.a(1, articleLike.getAid());
 
        Integer state = articleLike.getState();
        if (state != null) {
            stmt.a(2, state.intValue());
        }
    }

    /** @inheritdoc */
    @Override
    public Object u(Cursor cursor, int offset) {
        // Columns are read relative to offset, in Properties order.
        ArticleLike entity = new ArticleLike( //
            cursor.getLong(offset + 0), // aid
            !cursor.isNull(offset + 1) ? Integer.valueOf(cursor.getInt(offset + 1)) : null // state
        ); 
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public Object v(Cursor cursor, int offset) {
        // AID is NOT NULL, so no null check is needed here, unlike ArticleMessageDao.
        return cursor.getLong(offset + 0);
    }
    
}
