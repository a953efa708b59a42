/*
 * Holds the one RegisterTaskDao of this session. The constructor clones the master's config for
 * that DAO, sets up the requested identity scope on the clone, creates the DAO from it, and
 * registers it for the RegisterTask entity.
 */
package cn.elvetro.manga.md.db.vip_task;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig registerTaskDaoConfig;

    private final RegisterTaskDao registerTaskDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of sharing the master's
        // config.
        registerTaskDaoConfig = daoConfigMap.get(RegisterTaskDao.class).clone();
        registerTaskDaoConfig.initIdentityScope(type);

        registerTaskDao = new RegisterTaskDao(registerTaskDaoConfig, this);

        registerDao(RegisterTask.class, registerTaskDao);
    }

    public RegisterTaskDao getRegisterTaskDao() {
        return registerTaskDao;
    }

}
