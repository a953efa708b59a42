/*
 * Sets up the article schema at version 1000: both tables are created or dropped through a
 * StandardDatabase wrapper, both DAO classes are registered so sessions can look up their
 * configurations, and sessions are handed out over one wrapped database. OpenHelper creates the
 * tables when a new file is opened, while DevOpenHelper rebuilds them on a version change.
 */
package cn.elvetro.manga.md.db.editor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;

public class DaoMaster extends AbstractDaoMaster {
    public final static int SCHEMA_VERSION = 1000;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call gets its own StandardDatabase wrapper around the same SQLite handle.
        ArticleDao.createTable(new StandardDatabase(db), ifNotExists);
        ArticlePicDao.createTable(new StandardDatabase(db), ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ArticleDao.dropTable(new StandardDatabase(db), ifExists);
        ArticlePicDao.dropTable(new StandardDatabase(db), ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        // Without these registrations daoConfigMap lacks the entries DaoSession clones, and its
        // constructor would hit a null lookup.
        registerDaoClass((Class) ArticleDao.class);
        registerDaoClass((Class) ArticlePicDao.class);
    }

    public DaoSession newSession() {
        // Default sessions use a session-wide identity scope; ArticleDataBaseDao asks for None
        // instead.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        protected DevOpenHelper() {
            super(null, null, null);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");            
            // All article and picture rows are lost on upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
