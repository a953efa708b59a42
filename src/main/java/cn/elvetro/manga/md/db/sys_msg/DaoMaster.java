/*
 * Sets up the greenDAO schema for the system message database, whose only table belongs to
 * SystemMessageDao. The static createAllTables and dropAllTables wrap a raw SQLiteDatabase in a
 * StandardDatabase and hand it to that DAO. OpenHelper builds the table when Android creates the
 * file, and DevOpenHelper rebuilds it on upgrade. A DaoMaster instance registers the DAO class,
 * and newSession passes the resulting config map to each DaoSession.
 */
package cn.elvetro.manga.md.db.sys_msg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version, so raising it makes Android call
     * onUpgrade on files created earlier.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SystemMessageDao.createTable(new StandardDatabase(db), ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SystemMessageDao.dropTable(new StandardDatabase(db), ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a newly created file, so the table is not expected to exist
            // yet and no IF NOT EXISTS guard is requested.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        protected DevOpenHelper() {
            super(null, null, null);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored row is lost on upgrade: the table is dropped, with ifExists tolerating
            // its absence, and then recreated through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        // Registration fills daoConfigMap, which the DaoSession constructor reads to get the
        // config for SystemMessageDao.
        registerDaoClass(SystemMessageDao.class);
    }

    public DaoSession newSession() {
        // Uses a session-wide identity scope by default.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
