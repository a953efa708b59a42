/*
 * Wraps an Android SQLiteDatabase for greenDAO and registers the ArticleDao and ArticlePicDao
 * classes, which fills daoConfigMap. Each new ArticleDaoSession receives that map. The nested open
 * helper creates both tables when the database file is first created.
 */
package cn.elvetro.manga.md.db.editor;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ArticleDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version and logged by onCreate.
     */
    public final static int SCHEMA_VERSION = 1000;

    public ArticleDaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass((Class) ArticleDao.class);
        registerDaoClass((Class) ArticlePicDao.class);
    }

    /**
     * Defaults to a session-wide identity scope, so within one session a given id resolves to one
     * cached object.
     */
    public ArticleDaoSession newSession() {
        return new ArticleDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ArticleDaoSession newSession(IdentityScopeType type) {
        return new ArticleDaoSession(db, type, daoConfigMap);
    }

    public static abstract class ArticleOpenHelper extends DatabaseOpenHelper {
        public ArticleOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Created without IF NOT EXISTS, because onCreate runs only for a new database.
            ArticleDao.createTable(db, false);
            ArticlePicDao.createTable(db, false);
        }
    }

}
