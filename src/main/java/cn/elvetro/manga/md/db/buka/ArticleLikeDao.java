/*
 * Maps ArticleLike entities to the ARTICLE_LIKE table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into an insert or update statement, and
 * readEntity and readKey rebuild entities and keys from a cursor row. The column positions used
 * for binding and reading come from the ordinals in Properties, so all three must change together.
 * AID is an INTEGER PRIMARY KEY, which in SQLite is the row id, so updateKeyAfterInsert can copy
 * the inserted row id back into the entity.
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
 * DAO for table "ARTICLE_LIKE".
*/
public class ArticleLikeDao extends AbstractDao {

    /**
     * Table name must match the CREATE TABLE statement in createTable.
     */
    public static final String TABLENAME = "ARTICLE_LIKE";

    /**
     * Properties of entity ArticleLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The property ordinal is the cursor column offset used in readEntity and readKey, and the bind index
         * minus one in bindValues.
         */
        public final static Property Aid = new Property(0, long.class, "aid", true, "AID");
        /**
         * STATE is declared as a nullable Integer, so its column has no NOT NULL constraint and
         * may hold NULL.
         */
        public final static Property State = new Property(1, Integer.class, "state", false, "STATE");
    }


    public ArticleLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table is not an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_LIKE\" (" +
                "\"AID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: aid
                "\"STATE\" INTEGER);"); // 1: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_LIKE\"");
    }


    /**
     * Because aid is the row id, the rowId SQLite reports for an insert is the aid that was
     * stored, and writing it back keeps the entity and the row in step.
     */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        ((ArticleLike) entity).setAid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        ArticleLike articleLike = (ArticleLike) entity;

        // aid is read as a primitive long, so every non-null entity yields a key, and hasKey is
        // true for it even when aid was never set.
        return articleLike != null ? Long.valueOf(articleLike.getAid()) : null;
    }
    
    /** @inheritdoc */
    @Override    
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // Bindings are cleared first because a null state leaves index 2 unbound, and it must then
        // be NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        ArticleLike articleLike = (ArticleLike) entity;

    stmt.bindLong(1, articleLike.getAid());
 
        Integer state = articleLike.getState();
        if (state != null) {
            stmt.bindLong(2, state.intValue());
        }
    }


    /** @inheritdoc */
    @Override    
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        stmt.clearBindings();
 
        ArticleLike articleLike = (ArticleLike) entity;

    stmt.bindLong(1, articleLike.getAid());
 
        Integer state = articleLike.getState();
        if (state != null) {
            stmt.bindLong(2, state.intValue());
        }
    }

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        ArticleLike entity = new ArticleLike( //
            cursor.getLong(offset + 0), // aid
            !cursor.isNull(offset + 1) ? Integer.valueOf(cursor.getInt(offset + 1)) : null // state
        ); 
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Object o, int offset) {
        ArticleLike entity = (ArticleLike) o;
        entity.setAid(cursor.getLong(offset + 0));
        entity.setState(!cursor.isNull(offset + 1) ? Integer.valueOf(cursor.getInt(offset + 1)) : null);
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
        return cursor.getLong(offset + 0);
    }
    
}
