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
     * Stored as the database version; onCreate builds tables for this version and upgrades do
     * nothing.
     */
    public final static int SCHEMA_VERSION = 1000;

    public ArticleDaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        // Both DAO classes must be registered here so the session can find their configs.
        registerDaoClass((Class) ArticleDao.class);
        registerDaoClass((Class) ArticlePicDao.class);
    }

    public ArticleDaoSession newSession() {
        return new ArticleDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ArticleDaoSession newSession(IdentityScopeType type) {
        return new ArticleDaoSession(db, type, daoConfigMap);
    }

    public static abstract class ArticleOpenHelper extends DatabaseOpenHelper {
        public ArticleOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // The factory argument is ignored and null is always passed.
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Column order here defines the positions used by the Properties tables and the DAO
            // binders.
            db.execSQL("CREATE TABLE " + "" + "\"ARTICLE\" (" +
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
            db.execSQL("CREATE TABLE " + "" + "\"ARTICLE_PIC\" (" +
                    "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                    "\"PATH\" TEXT NOT NULL ," + // 1: path
                    "\"AID\" INTEGER NOT NULL ," + // 2: aid
                    "\"PID\" INTEGER," + // 3: pid
                    "\"PIC_URL\" TEXT," + // 4: pic_url
                    "\"PIC_THUMB\" TEXT);"); // 5: pic_thumb
        }
    }

}
