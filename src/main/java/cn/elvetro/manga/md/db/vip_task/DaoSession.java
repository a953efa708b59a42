package cn.elvetro.manga.md.db.vip_task;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.AbstractDao;
import b.a.a.AbstractDaoSession;
import b.a.a.a.IdentityScopeType;
import b.a.a.b.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig registerTaskDaoConfig;

    private final RegisterTaskDao registerTaskDao;

    /**
     * daoConfigMap must hold an entry for RegisterTaskDao.class, or the get yields null and
     * construction throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        registerTaskDaoConfig = daoConfigMap.get(RegisterTaskDao.class).a();
        registerTaskDaoConfig.a(type);

        registerTaskDao = new RegisterTaskDao(registerTaskDaoConfig, this);

        a(RegisterTask.class, registerTaskDao);
    }

    public RegisterTaskDao getRegisterTaskDao() {
        return registerTaskDao;
    }

}
