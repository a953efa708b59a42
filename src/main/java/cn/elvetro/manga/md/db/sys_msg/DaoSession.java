/*
 * Holds a single SystemMessageDao bound to this session. The constructor copies the shared DAO
 * config from DaoMaster's map, gives the copy its own identity scope, builds the DAO with it, and
 * registers it under the SystemMessage entity class.
 */
package cn.elvetro.manga.md.db.sys_msg;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig systemMessageDaoConfig;

    private final SystemMessageDao systemMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope does not touch the map shared
        // by other sessions.
        systemMessageDaoConfig = daoConfigMap.get(SystemMessageDao.class).clone();
        systemMessageDaoConfig.initIdentityScope(type);

        systemMessageDao = new SystemMessageDao(systemMessageDaoConfig, this);

        registerDao(SystemMessage.class, systemMessageDao);
    }

    public SystemMessageDao getSystemMessageDao() {
        return systemMessageDao;
    }

}
